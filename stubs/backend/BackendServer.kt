/*
 * Stand-in for the app's own backend server, which cannot be reached from here. A small HTTP server
 * (the JDK's com.sun.net.httpserver) on a free local port that keeps its state in memory and computes
 * every reply from the request: accounts and their tokens (login, token renewal, 401 for a stale or
 * unknown token), the remote settings (app and web common_config, stored JSON a test can set), and
 * the home feed: the explore tabs and the videos of each tab, paged by cursor (tabs and videos a test
 * can add), the video search (GET /public/v3/api/multimodal/video/search?keyword=&currentID=&limit=:
 * the videos whose name holds the keyword, any case, paged like the feed; the first commit names
 * no search endpoint, so this one is the stand-in protocol's own), each user's posted videos and likes (the latest like first, paged the same way),
 * bookmarks of videos, and each video's like count; each user's asset library (the videos the
 * user created, paged by cursor, filtered by media type and bookmark) and asset folders (create,
 * rename, delete, add assets, list by cursor), and deleting assets; each user's creation tasks (the
 * create page submits one, see submitTask): a task is processing until its generation time has
 * passed, then done, with a placeholder video file (GET /files/creations/<taskId>.mp4) and a new
 * asset in the user's library; the processing list (POST /v4/api/multimodal/video/processing) and
 * marking finished tasks read (POST /v1/api/multimodal/task/read); the wallet: the subscription
 * plans and credit packs on sale, each user's credit balance and equity, and
 * payment orders (created unpaid; only a confirmed store payment marks one paid, see
 * confirmStorePayment, and no store confirms one here). A test can make the calls to one path fail (setFailing).
 * Replies use the app's envelope: {"statusInfo": {"code", "message"}, "data"}, except those of the
 * attribution report service (/meerkat-reporter/...): {"code", "data": {"url"}}, the deferred link a
 * test matched to the reporting device (setDeferredLink), code 1 when there is none.
 * Run on its own: see main() at the bottom of this file.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class BackendServer private constructor(private val server: HttpServer) : AutoCloseable {

    /** One request as the server saw it, for tests that check what the app sent. */
    data class Received(val method: String, val path: String, val headers: Map<String, String>, val body: String, val query: String = "")

    data class User(val userId: String, val loginKey: String, val anonymous: Boolean, var name: String, var email: String? = null)

    /**
     * A featured video: [id] is also its paging cursor; [tabIds] are the explore tabs it shows in;
     * [ownerId] is the user who posted it, if any.
     */
    data class Video(val id: String, val name: String, val tabIds: Set<String>, val ownerId: String? = null, val createTime: Long = System.currentTimeMillis())

    /** An asset folder: [parentId] "0" is the top level; [videoIds] the assets added to it, the latest first. */
    data class Folder(val id: String, var name: String, val parentId: String, val videoIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(), var updateTime: Long = System.currentTimeMillis())

    /**
     * A creation task of [userId]: [taskType] 1 video, 2 image, 3 template; [status] 0 processing,
     * 1 done; [read] once the user has seen it finished (it then leaves the processing list).
     */
    data class Task(val id: String, val userId: String, val taskType: Int, val prompt: String, val createdAt: Long, var status: Int = 0, var read: Boolean = false)

    data class CreditCombo(val comboId: Long, val name: String, val count: Long, val bonus: Long, val price: Long)

    /** [periodType]: 4 a week, 1 a month, 2 a year. */
    data class Plan(val comboId: Long, val group: String, val productId: String, val offerId: String, val price: Long, val periodType: Long)

    /** A credit transaction: [amount] is signed (credits spent are negative); [time] in ms. */
    data class Transaction(val type: Int, val title: String, val amount: Long, val time: Long = System.currentTimeMillis())

    /** A payment order: [status] 1 = waiting for the store's payment, 2 = paid, 3 = failed. */
    data class Order(val chargeId: String, val userId: String, val comboId: Long, val amount: Long, var status: Int = 1)

    private val gson = Gson()
    private val users = ConcurrentHashMap<String, User>()
    /** Live tokens: token -> user id. */
    private val tokens = ConcurrentHashMap<String, String>()
    /** Tokens that were live once and went stale (renewed, expired or logged out): token -> user id. */
    private val staleTokens = ConcurrentHashMap<String, String>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    /** Registered devices' ids by "androidID/uuid". */
    private val devices = ConcurrentHashMap<String, String>()
    private val configs = ConcurrentHashMap<String, JsonObject>()
    // Subscription state per user id: 0 = not subscribed (every new user), anything else = subscribed.
    private val subscribeStatus = ConcurrentHashMap<String, Int>()
    private val userCounter = AtomicInteger(0)
    /** Credit packs on sale, in order. */
    private val creditCombos = CopyOnWriteArrayList(listOf(
        CreditCombo(101, "Starter", 100, 0, 99), CreditCombo(102, "Plus", 500, 50, 499), CreditCombo(103, "Pro", 1200, 200, 999)
    ))
    /** Subscription plans on sale, by plan group (duration) title, in order. */
    private val plans = CopyOnWriteArrayList(listOf(
        Plan(201, "Weekly", "moss_sub_week", "week-offer", 299, 4), Plan(202, "Monthly", "moss_sub_month", "month-offer", 999, 1),
        Plan(203, "Yearly", "moss_sub_year", "year-offer", 5999, 2)
    ))
    /** Per user id: credit balance. */
    private val credits = ConcurrentHashMap<String, Long>()
    /** Payment orders by charge id. */
    private val orders = ConcurrentHashMap<String, Order>()
    /** Per user id: the plan the user subscribed to through a paid order, and since when (ms). */
    private val subscribedPlans = ConcurrentHashMap<String, Pair<Plan, Long>>()
    /** Per user id: credit transactions ([Transaction.type] 1 consumed, 2 purchased, 3 obtained), the latest first. */
    private val transactions = ConcurrentHashMap<String, CopyOnWriteArrayList<Transaction>>()
    /** Explore tabs in order: tab id -> name. */
    private val tabs = ConcurrentHashMap<String, String>()
    private val tabOrder = CopyOnWriteArrayList<String>()
    /** Featured videos, the latest added first. */
    private val videos = CopyOnWriteArrayList<Video>()
    /** Per user id: the ids of the videos the user likes (the latest like first), and of those the user bookmarked. */
    private val likes = ConcurrentHashMap<String, CopyOnWriteArrayList<String>>()
    private val bookmarks = ConcurrentHashMap<String, MutableSet<String>>()
    /** Per video id: how many users like it. */
    private val likeCounts = ConcurrentHashMap<String, Int>()
    /** Per user id: the videos in the user's asset library (the user's creations), the latest first. */
    private val assets = ConcurrentHashMap<String, CopyOnWriteArrayList<Video>>()
    /** Per user id: the user's asset folders, the latest created first. */
    private val folders = ConcurrentHashMap<String, CopyOnWriteArrayList<Folder>>()
    private val folderCounter = AtomicInteger(0)
    /** Per user id: the user's creation tasks, the latest submitted first. */
    private val tasks = ConcurrentHashMap<String, CopyOnWriteArrayList<Task>>()
    private val taskCounter = AtomicInteger(0)
    /** How long a task takes to generate, and the poll interval the processing list asks for. */
    @Volatile var generationMillis: Long = 3000L
    @Volatile var pollSeconds: Int = 10
    /** Paths whose calls are answered with ERROR_SERVER (see setFailing). */
    private val failingPaths = ConcurrentHashMap.newKeySet<String>()

    val requests: MutableList<Received> = CopyOnWriteArrayList()

    // Account: uploaded avatars (id -> address in the file store) and each user's avatar (user id -> address).
    private val uploadedAvatars = ConcurrentHashMap<Long, String>()
    private val avatars = ConcurrentHashMap<String, String>()
    private val avatarCounter = AtomicInteger(0)

    /** The bytes of the part named "file" of a multipart/form-data [body]; null when there is none. */
    private fun multipartFile(body: ByteArray, contentType: String): ByteArray? {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').ifEmpty { return null }
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: return null
        return part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }

    /** Files uploaded to the file store, by path ("/<bucket>/<key>"); GET on the path returns them. */
    val storedFiles: MutableMap<String, ByteArray> = java.util.concurrent.ConcurrentHashMap()

    // Uploads through the upload policy (app.upload.OSSUploadManager): the object store's multipart uploads
    // (upload id to its object path and its parts by number) and the files the policy callback registered.
    private val multipartUploads = java.util.concurrent.ConcurrentHashMap<String, Pair<String, java.util.concurrent.ConcurrentSkipListMap<Int, ByteArray>>>()
    private val uploadCounter = AtomicInteger(0)
    /** The files whose upload the app reported (POST /v1/api/files/policy_callback), by file id: each body sent. */
    val registeredUploads: MutableMap<String, JsonObject> = java.util.concurrent.ConcurrentHashMap()

    /** The object store's multipart calls (path style, /<bucket>/<key>): start, part, complete. False for other requests. */
    private fun multipartUpload(exchange: HttpExchange, method: String, path: String): Boolean {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        fun xml(body: String) {
            val bytes = body.toByteArray(Charsets.UTF_8)
            // The JDK server writes header names as "Content-type", and the OSS SDK's complete-upload parser
            // reads "Content-Type" exactly: put the name into the headers' map as is (surefire opens the package;
            // where it is not open, the plain header is sent and the upload's last step fails).
            try {
                @Suppress("UNCHECKED_CAST")
                val headerMap = com.sun.net.httpserver.Headers::class.java.getDeclaredField("map")
                    .apply { isAccessible = true }.get(exchange.responseHeaders) as MutableMap<String, List<String>>
                headerMap["Content-Type"] = listOf("application/xml")
            } catch (e: RuntimeException) {
                exchange.responseHeaders.add("Content-Type", "application/xml")
            }
            exchange.responseHeaders.add("x-oss-request-id", "local-upload")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        val key = path.removePrefix("/$OSS_BUCKET/")
        when {
            method == "POST" && query.containsKey("uploads") -> {
                val id = "upload${uploadCounter.incrementAndGet()}"
                multipartUploads[id] = path to java.util.concurrent.ConcurrentSkipListMap()
                xml("<InitiateMultipartUploadResult><Bucket>$OSS_BUCKET</Bucket><Key>$key</Key><UploadId>$id</UploadId></InitiateMultipartUploadResult>")
            }
            method == "PUT" && query.containsKey("uploadId") -> {
                val upload = multipartUploads[query["uploadId"]] ?: return false
                val part = exchange.requestBody.readBytes()
                upload.second[query["partNumber"]?.toIntOrNull() ?: 1] = part
                exchange.responseHeaders.add("ETag", "\"${part.contentHashCode().toUInt()}\"")
                exchange.responseHeaders.add("x-oss-request-id", "local-part")
                exchange.sendResponseHeaders(200, -1)
            }
            method == "POST" && query.containsKey("uploadId") -> {
                val upload = multipartUploads.remove(query["uploadId"]) ?: return false
                exchange.requestBody.readBytes()
                storedFiles[upload.first] = upload.second.values.fold(ByteArray(0)) { all, part -> all + part }
                xml("<CompleteMultipartUploadResult><Location>$url$path</Location><Bucket>$OSS_BUCKET</Bucket><Key>$key</Key><ETag>\"done\"</ETag></CompleteMultipartUploadResult>")
            }
            else -> return false
        }
        return true
    }

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, envelope(500, "server error: ${e.message}", null))
            } finally {
                exchange.close()
            }
        }
    }

    /** A release of the app that GET /public/app/update_info offers (muteRangeTime as the app reads it). */
    data class Release(val description: String, val apkUrl: String, val force: Boolean, val muteRangeTime: Int = 0)

    @Volatile
    private var release: Release? = null

    /** Publishes [release] as the current one; until then the server offers no update. */
    fun publishRelease(release: Release) {
        this.release = release
    }

    /** Stores the JSON that GET /public/api/config/app/common_config returns as data. */
    fun setAppConfig(json: String) {
        configs[APP_CONFIG] = JsonParser.parseString(json).asJsonObject
    }

    /** Stores the JSON that GET /public/api/config/web/common_config returns as data. */
    fun setWebConfig(json: String) {
        configs[WEB_CONFIG] = JsonParser.parseString(json).asJsonObject
    }

    /** The subject sheet: per user, the confirmed characters (id, picture address). */
    private val characters = ConcurrentHashMap<String, CopyOnWriteArrayList<Pair<String, String>>>()

    /** Links and routes: per device id, the deferred deep link the attribution service matched to it. */
    private val deferredLinks = ConcurrentHashMap<String, String>()

    /** Matches [link] to the device [deviceId], as a click on the link before the install would. */
    fun setDeferredLink(deviceId: String, link: String) {
        deferredLinks[deviceId] = link
    }

    /** Makes [token] stale, as the server does when a token's lifetime ends. */
    fun expireToken(token: String) {
        tokens.remove(token)?.let { staleTokens[token] = it }
    }

    fun isLive(token: String): Boolean = tokens.containsKey(token)

    /** The code the last SMS to [phone] carried. */
    fun smsCodeFor(phone: String): String? = smsCodes[phone]

    /** Adds an explore tab (or renames one); GET .../explore_tabs lists the tabs in the order added. */
    fun addTab(tabId: String, tabName: String) {
        if (tabs.put(tabId, tabName) == null) tabOrder += tabId
    }

    /** Adds a featured video shown in the given tabs; the featured feed lists the latest added first. */
    fun addVideo(id: String, name: String, vararg tabIds: String): Video =
        Video(id, name, tabIds.toSet()).also { videos.add(0, it) }

    // The special offer: the plans on promotion (combo ids), at what share of their price, until when (ms); none at first.
    @Volatile private var promotion: Triple<List<Long>, Int, Long>? = null

    /** Puts [comboIds] on promotion at [percent] of their price for [seconds]. */
    fun startPromotion(comboIds: List<Long>, percent: Int, seconds: Int) {
        promotion = Triple(comboIds, percent, System.currentTimeMillis() + seconds * 1000L)
    }

    /** The promotion on offer: its plans at the promoted price, and the seconds left (0 and no plans when none runs). */
    private fun promotionJson() = JsonObject().apply {
        val running = promotion?.takeIf { it.third > System.currentTimeMillis() }
        add("promotionItems", JsonArray().apply {
            plans.filter { running != null && it.comboId in running.first }.forEach { plan ->
                add(JsonObject().apply {
                    addProperty("name", "Special offer")
                    add("bean", JsonObject().apply {
                        addProperty("comboID", plan.comboId)
                        addProperty("productID", plan.productId)
                        addProperty("offerID", plan.offerId)
                        addProperty("price", plan.price * running!!.second / 100)
                        addProperty("originalPrice", plan.price)
                        addProperty("name", plan.group)
                        addProperty("label", "-${100 - running.second}%")
                        addProperty("extraInfo", "")
                    })
                })
            }
        })
        addProperty("count", running?.let { ((it.third - System.currentTimeMillis()) / 1000).toInt() } ?: 0)
    }

    // The video tags: each video's tags (label, images, type "normal" or "preview"), sent with the video.
    private val videoTags = ConcurrentHashMap<String, List<Triple<String, List<String>, String>>>()

    /** Gives [videoId] its [tags] (label, image addresses, type), which its feed item and detail carry. */
    fun setTags(videoId: String, vararg tags: Triple<String, List<String>, String>) { videoTags[videoId] = tags.toList() }

    private fun JsonObject.addTags(videoId: String) = videoTags[videoId]?.let { tags ->
        add("tags", JsonArray().apply {
            tags.forEach { (label, images, type) ->
                add(JsonObject().apply {
                    addProperty("label", label)
                    add("imageUrls", JsonArray().apply { images.forEach { add(it) } })
                    addProperty("type", type)
                })
            }
        })
    }

    // The agent tab's cards: per video id, the agent template the video was seeded with.
    private val templates = ConcurrentHashMap<String, String>()

    /** Seeds [videoId] with the agent template [templateId], which its feed item then carries (the card's reuse opens it). */
    fun setTemplate(videoId: String, templateId: String) { templates[videoId] = templateId }

    // The detail page's status screens: the videos still generating, sent with state level 1 ("videoStats").
    private val generatingVideoIds = ConcurrentHashMap.newKeySet<String>()

    /** Marks [videoId] as still generating (or done), as its feed item and detail then say. */
    fun setGenerating(videoId: String, generating: Boolean) { if (generating) generatingVideoIds += videoId else generatingVideoIds -= videoId }

    private fun JsonObject.addVideoStats(videoId: String) {
        if (videoId in generatingVideoIds) add("videoStats", JsonArray().apply { add(JsonObject().apply { addProperty("level", 1) }) })
    }

    /** Adds a video [userId] posted (in the given tabs too); GET .../my_post lists the latest first. */
    fun addPost(userId: String, id: String, name: String, vararg tabIds: String): Video =
        Video(id, name, tabIds.toSet(), userId).also { videos.add(0, it); library(userId).add(0, it) }

    /** Adds a video [userId] created (not posted); GET .../video/my/cursor lists the library, the latest first. */
    fun addCreation(userId: String, id: String, name: String): Video =
        Video(id, name, emptySet(), userId).also { library(userId).add(0, it) }

    // Image assets (the detail page's image tabs): per asset id, the ids of its pictures.
    private val pictures = ConcurrentHashMap<String, List<String>>()

    /** Adds an image asset [id] to [userId]'s library, holding [pictureIds] (each served as a cover picture). */
    fun addImageCreation(userId: String, id: String, name: String, pictureIds: List<String>): Video =
        addCreation(userId, id, name).also { pictures[id] = pictureIds }

    /** An image asset's pictures, each an image item of its own (its address as the cover). */
    private fun JsonObject.addPictures(id: String) = pictures[id]?.let { ids ->
        addProperty("mediaType", "IMAGE")
        add("videoList", JsonArray().apply {
            ids.forEach { add(JsonObject().apply {
                addProperty("id", it)
                addProperty("videoId", it)
                addProperty("mediaType", "IMAGE")
                add("agentInfo", JsonObject().apply { addProperty("cover_url", "$url/files/covers/$it.png") })
            }) }
        })
    }

    /** An image asset's picture (its first), which the more menu's "use as" creates from: its address and key. */
    private fun JsonObject.addImage(id: String) = pictures[id]?.firstOrNull()?.let {
        addProperty("imageUrl", "$url/files/covers/$it.png")
        addProperty("imageKey", it)
    }

    /** A cover as served under /files/covers/ (an image asset's picture too): a plain grey picture of a video's shape. */
    private fun coverImage() = java.awt.image.BufferedImage(72, 128, java.awt.image.BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply { color = java.awt.Color.GRAY; fillRect(0, 0, 72, 128); dispose() }
    }

    /** Whether [fileId] is a picture of one of the image assets, served as /files/covers/<fileId>.png. */
    private fun isPicture(fileId: String) = pictures.values.any { fileId in it }

    /** The ids of the videos in [userId]'s library, the latest first. */
    fun assetIds(userId: String): List<String> = library(userId).map { it.id }

    /** [userId]'s folders, the latest created first. */
    fun folders(userId: String): List<Folder> = folders[userId].orEmpty().toList()

    private fun library(userId: String) = assets.getOrPut(userId) { CopyOnWriteArrayList() }

    /**
     * Submits a creation task for [userId], as the create page (a web page, not native code) does;
     * [taskType] 1 video, 2 image, 3 template. Returns the task id.
     */
    fun submitTask(userId: String, prompt: String, taskType: Int = 1): String {
        val task = Task("task${taskCounter.incrementAndGet()}", userId, taskType, prompt, System.currentTimeMillis())
        userTasks(userId).add(0, task)
        return task.id
    }

    /** Creation: the video model's settings, the higher choices enabled for a [paid] user only. */
    private fun modelControlJson(paid: Boolean) = JsonObject().apply {
        addProperty("modelId", "video-01")
        fun options(vararg values: Long) = JsonArray().apply {
            values.forEachIndexed { index, value ->
                add(JsonObject().apply {
                    addProperty("id", value); addProperty("value", value); addProperty("text", value.toString())
                    addProperty("isDefault", index == 0); addProperty("disabled", index > 0 && !paid)
                })
            }
        }
        add("resolutions", options(720, 1080))
        add("durations", options(5, 10))
    }

    /** [userId]'s tasks (generation advanced to now), the latest submitted first. */
    fun tasks(userId: String): List<Task> = userTasks(userId).onEach { advance(it) }.toList()

    private fun userTasks(userId: String) = tasks.getOrPut(userId) { CopyOnWriteArrayList() }

    /** Finishes a processing task whose generation time has passed: its video goes into the library. */
    private fun advance(task: Task) = synchronized(task) {
        if (task.status == 0 && System.currentTimeMillis() - task.createdAt >= generationMillis) {
            task.status = 1
            addCreation(task.userId, task.id, task.prompt)
        }
    }

    private fun taskJson(task: Task) = JsonObject().apply {
        addProperty("id", task.id)
        addProperty("task_id", task.id)
        addProperty("task_type", task.taskType)
        addProperty("status", task.status)
        addProperty("user_id", task.userId)
        addProperty("prompt", task.prompt)
        if (task.status == 1) addProperty("video_url", "$url/files/creations/${task.id}.mp4")
    }

    /** The unread tasks of [userId], whether any is still processing, and the batches asked for by task id. */
    private fun processingList(userId: String, batchIds: List<String>): JsonObject {
        val all = tasks(userId)
        val listed = all.filter { !it.read }
        val processing = listed.any { it.status == 0 }
        return JsonObject().apply {
            add("taskList", JsonObject().apply {
                add("pages", JsonArray().apply { listed.forEach { add(taskJson(it)) } })
            })
            add("batches", JsonArray().apply {
                all.filter { it.id in batchIds }.forEach { task ->
                    add(JsonObject().apply {
                        addProperty("batchID", task.id)
                        addProperty("batchCreateTime", task.createdAt)
                        addProperty("batchType", task.taskType)
                        add("assets", JsonArray().apply { add(taskJson(task)) })
                    })
                }
            })
            // 0: nothing listed, 1: some task still processing, 2: every listed task finished.
            addProperty("status", if (listed.isEmpty()) 0 else if (processing) 1 else 2)
            addProperty("pollSeconds", pollSeconds)
            addProperty("needsRefresh", processing)
        }
    }

    private fun userFolders(userId: String) = folders.getOrPut(userId) { CopyOnWriteArrayList() }

    /** Records that [userId] likes the video [videoId]; GET .../my_likes lists the latest like first. */
    fun like(userId: String, videoId: String) {
        setLiked(userId, videoId, true)
    }

    /** Likes or unlikes; a new like goes first in the user's list. Returns whether anything changed. */
    private fun setLiked(userId: String, videoId: String, liked: Boolean): Boolean {
        val list = likes.getOrPut(userId) { CopyOnWriteArrayList() }
        val changed = if (liked) (videoId !in list).also { if (it) list.add(0, videoId) } else list.remove(videoId)
        if (changed) likeCounts.merge(videoId, if (liked) 1 else -1, Int::plus)
        return changed
    }

    /** Records a user's subscription state, as a completed purchase on the server's side would. */
    fun setSubscribeStatus(userId: String, status: Int) {
        subscribeStatus[userId] = status
    }

    /** Sets a user's credit balance, as credits granted on the server's side would. */
    fun setCredits(userId: String, balance: Long) {
        credits[userId] = balance
    }

    fun credits(userId: String): Long = credits[userId] ?: 0L

    /** The payment orders of [userId], in no order. */
    fun orders(userId: String): List<Order> = orders.values.filter { it.userId == userId }

    /**
     * The store's notice that the payment of [chargeId] went through (the store stand-in never
     * sends one; only a test does): the order turns paid, a plan subscribes its user and a credit
     * pack adds its credits. Returns false for an unknown or settled order.
     */
    fun confirmStorePayment(chargeId: String): Boolean {
        val order = orders[chargeId]?.takeIf { it.status == 1 } ?: return false
        order.status = 2
        plans.firstOrNull { it.comboId == order.comboId }?.let {
            subscribeStatus[order.userId] = 1
            subscribedPlans[order.userId] = it to System.currentTimeMillis()
        }
        creditCombos.firstOrNull { it.comboId == order.comboId }?.let {
            credits.merge(order.userId, it.count + it.bonus, Long::plus)
            addTransaction(order.userId, 2, it.name, it.count + it.bonus)
        }
        return true
    }

    /** Records a credit transaction of [userId] ([type] 1 consumed, 2 purchased, 3 obtained) as the latest. */
    fun addTransaction(userId: String, type: Int, title: String, amount: Long) {
        transactions.getOrPut(userId) { CopyOnWriteArrayList() }.add(0, Transaction(type, title, amount))
    }

    fun isLiked(userId: String, videoId: String): Boolean = likes[userId]?.contains(videoId) == true

    fun likeCount(videoId: String): Int = likeCounts[videoId] ?: 0

    fun isBookmarked(userId: String, videoId: String): Boolean = bookmarks[userId]?.contains(videoId) == true

    // Settings (feedback, report, push heartbeat, device register): what each user sent, in order.
    data class Sent(val userId: String, val body: JsonObject)
    val feedbacks: MutableList<Sent> = CopyOnWriteArrayList()
    val reports: MutableList<Sent> = CopyOnWriteArrayList()
    /** The push heartbeats received (userId "" when no user was signed in). */
    val heartbeats: MutableList<Sent> = CopyOnWriteArrayList()
    /** While set, calls outside /public/ are answered ResponseCode.NEED_UPDATE with this message. */
    @Volatile var requiredUpdate: String? = null

    /** While [failing], every call to [path] is answered with ERROR_SERVER and changes nothing. */
    fun setFailing(path: String, failing: Boolean = true) {
        if (failing) failingPaths += path else failingPaths -= path
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        if (path.startsWith("/$OSS_BUCKET/") && multipartUpload(exchange, method, path)) return
        // The file store (an object store's PUT /<bucket>/<key>, path style): raw bytes, kept per path.
        if (method == "PUT" && path.startsWith("/$OSS_BUCKET/")) {
            storedFiles[path] = exchange.requestBody.readBytes()
            requests += Received(method, path, emptyMap(), "")
            exchange.responseHeaders.add("ETag", "\"${path.hashCode().toUInt()}\"")
            exchange.responseHeaders.add("x-oss-request-id", "local-${storedFiles.size}")
            exchange.sendResponseHeaders(200, -1)
            return
        }
        if (method == "GET" && storedFiles.containsKey(path)) {
            val bytes = storedFiles.getValue(path)
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            return
        }
        val raw = exchange.requestBody.readBytes()
        val body = raw.toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        requests += Received(method, path, headers, body, exchange.requestURI.rawQuery.orEmpty())
        val json = parseObject(body)
        val token = headers["token"].orEmpty()

        if (path in failingPaths) return fail(exchange, ERROR_SERVER, "server error")
        // A token an earlier server of this process issued comes from an earlier test's late request:
        // it is refused without a 401, which would end this server's signed-in session.
        if (issuedBy[token].let { it != null && it != serverId }) return fail(exchange, ERROR_SERVER, "not this server's token", status = 503)
        // Settings: while an update is required, every user call is answered NEED_UPDATE with its message.
        requiredUpdate?.let { if (!path.startsWith("/public/")) return fail(exchange, api.ResponseCode.NEED_UPDATE.code, it) }

        when {
            method == "GET" && path == "/public/app/update_info" -> ok(exchange, JsonObject().apply {
                // updateType: 0 no update, 1 an update, 2 a forced one.
                val current = release
                addProperty("updateType", if (current == null) 0 else if (current.force) 2 else 1)
                current?.let {
                    addProperty("updateDescription", it.description)
                    addProperty("apkUrl", it.apkUrl)
                    addProperty("muteRangeTime", it.muteRangeTime)
                }
            })
            // Settings: the push heartbeat (the client's push token, with the signed-in user if any).
            method == "POST" && path == "/public/app/heartbeat" -> {
                if (json.string("pushToken").isEmpty()) return fail(exchange, ERROR_BAD_REQUEST, "pushToken is required")
                heartbeats += Sent(tokens[token].orEmpty(), json)
                ok(exchange, JsonNull.INSTANCE)
            }
            method == "GET" && path == "/public/api/config/app/common_config" -> ok(exchange, configs[APP_CONFIG] ?: JsonObject())
            method == "GET" && path == "/public/api/config/web/common_config" -> ok(exchange, configs[WEB_CONFIG] ?: JsonObject())

            method == "GET" && path == "/public/v3/api/multimodal/video/explore_tabs" -> ok(exchange, exploreTabs())
            method == "GET" && path == "/public/v3/api/multimodal/video/featured/cursor" -> {
                val query = query(exchange)
                val limit = query["limit"]?.toIntOrNull()
                if (query["type"] != "next" || limit == null || limit <= 0) {
                    fail(exchange, ERROR_BAD_REQUEST, "type=next and a positive limit are required")
                } else {
                    ok(exchange, featuredPage(query["tabID"].orEmpty(), query["currentID"] ?: "0", limit, query["insertIDs"], tokens[token]))
                }
            }

            method == "GET" && path == "/public/v3/api/multimodal/video/search" -> {
                val query = query(exchange)
                val keyword = query["keyword"].orEmpty().trim()
                val limit = query["limit"]?.toIntOrNull()
                if (keyword.isEmpty() || limit == null || limit <= 0) {
                    fail(exchange, ERROR_BAD_REQUEST, "a keyword and a positive limit are required")
                } else {
                    val found = videos.filter { it.name.contains(keyword, ignoreCase = true) }
                    ok(exchange, cursorPage(found, query["currentID"] ?: "0", limit, tokens[token]))
                }
            }

            method == "POST" && path == "/v1/api/user/login/sms/send" -> {
                val phone = json.string("phone")
                if (phone.isEmpty()) return fail(exchange, ERROR_BAD_REQUEST, "phone is required")
                smsCodes[phone] = (100000 + (phone.hashCode() and 0x7fffffff) % 900000).toString()
                ok(exchange, JsonNull.INSTANCE)
            }

            method == "POST" && path == "/v1/api/user/login/phone" -> when {
                json.string("loginType") == "3" -> login(exchange, "anonymous:" + UUID.randomUUID(), anonymous = true)
                json.string("phone").isNotEmpty() -> {
                    val phone = json.string("phone")
                    if (smsCodes[phone] == null || smsCodes[phone] != json.string("code")) {
                        fail(exchange, ERROR_BAD_CODE, "verification code is wrong")
                    } else {
                        smsCodes.remove(phone)
                        login(exchange, "phone:$phone", anonymous = false)
                    }
                }
                json.string("oneClickToken").isNotEmpty() -> login(exchange, "onekey:" + json.string("oneClickToken"), anonymous = false)
                else -> fail(exchange, ERROR_BAD_REQUEST, "unknown login type")
            }

            // A device registers before any login: one id per (androidID, uuid), new the first time.
            method == "POST" && path == "/v1/api/user/device/register" -> {
                val key = json.string("androidID") + "/" + json.string("uuid")
                val isNew = !devices.containsKey(key)
                val id = devices.getOrPut(key) { "device-" + UUID.randomUUID() }
                ok(exchange, JsonObject().apply { addProperty("deviceID", id); addProperty("newDevice", if (isNew) 1 else 0) })
            }
            method == "POST" && path == "/v1/api/user/login" -> {
                val authToken = json.string("authToken")
                if (authToken.isEmpty()) return fail(exchange, ERROR_BAD_REQUEST, "authToken is required")
                // The sign-in service's ID token (a JSON Web Token) names the account's email.
                val email = runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(authToken.split('.')[1]))).asJsonObject.get("email")?.asString }.getOrNull()
                login(exchange, "auth:" + json.string("loginType") + ":" + authToken, anonymous = false, email)
            }

            // Renewal takes the current token, live or stale, and hands out a new one; the old one goes stale.
            method == "POST" && path == "/v1/api/user/renewal" -> {
                val userId = tokens.remove(token) ?: staleTokens[token]
                if (userId == null) return unauthorized(exchange)
                staleTokens[token] = userId
                ok(exchange, JsonObject().apply { addProperty("token", issueToken(userId)) })
            }

            // The placeholder video file a finished task produced.
            method == "GET" && path.startsWith("/files/covers/") -> {
                // A video's cover: a plain grey picture of the video's shape.
                val out = java.io.ByteArrayOutputStream()
                javax.imageio.ImageIO.write(coverImage(), "png", out)
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, out.size().toLong())
                exchange.responseBody.use { it.write(out.toByteArray()) }
            }
            method == "GET" && path.startsWith("/files/creations/") -> {
                val id = path.removePrefix("/files/creations/").removeSuffix(".mp4")
                val done = tasks.values.flatten().any { it.id == id && it.also { t -> advance(t) }.status == 1 }
                if (!done) return fail(exchange, ERROR_NOT_FOUND, "no such file: $path", status = 404)
                val bytes = "placeholder video of $id".toByteArray(Charsets.UTF_8)
                exchange.responseHeaders.add("Content-Type", "video/mp4")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }

            // Links and routes: the attribution ("meerkat") report service. A report of a device with a
            // deferred link answers that link; channel-convert answers it for any channel.
            method == "POST" && (path == "/meerkat-reporter/api/report/app-active" ||
                path == "/meerkat-reporter/api/report/channel-convert") -> {
                val link = deferredLinks[json.get("deviceId")?.takeUnless { it.isJsonNull }?.asString.orEmpty()]
                reply(exchange, 200, JsonObject().apply {
                    addProperty("code", if (link == null) 1 else 0)
                    add("data", link?.let { JsonObject().apply { addProperty("url", it) } } ?: JsonNull.INSTANCE)
                })
            }
            method == "POST" && path == "/meerkat-reporter/api/report/convert" ->
                reply(exchange, 200, JsonObject().apply { addProperty("code", 0) })
            // The video detail page: a video's details (with its stream address and, for a signed-in
            // caller, the caller's like and bookmark), the stream and the downloads (placeholder files).
            method == "GET" && path == "/v3/api/multimodal/video/detail" -> {
                val id = query(exchange)["id"]
                val video = videos.firstOrNull { it.id == id } ?: assets.values.flatten().firstOrNull { it.id == id }
                    ?: return fail(exchange, ERROR_NOT_FOUND, "no such video")
                ok(exchange, JsonObject().apply { add("video", detailJson(video, tokens[token])) })
            }
            method == "GET" && (path.startsWith("/files/videos/") || path.startsWith("/files/downloads/")) -> {
                val id = path.substringAfterLast('/').removeSuffix(".mp4")
                if (videos.none { it.id == id } && assets.values.flatten().none { it.id == id }) return fail(exchange, ERROR_NOT_FOUND, "no such file: $path", status = 404)
                val watermark = if (query(exchange)["watermark"] == "1") " with watermark" else ""
                val bytes = "placeholder video of $id$watermark".toByteArray(Charsets.UTF_8)
                exchange.responseHeaders.add("Content-Type", "video/mp4")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }

            path.startsWith("/public/") -> fail(exchange, ERROR_NOT_FOUND, "no such api: $path", status = 404)

            // Everything else is a user's call and needs a live token.
            else -> {
                val userId = tokens[token] ?: return unauthorized(exchange)
                val user = users.values.first { it.userId == userId }
                when {
                    // Uploads through the upload policy (app.upload.OSSUploadManager): a token for the object store
                    // on this server, and the callback that registers an uploaded file (its address under the file store).
                    method == "GET" && path == "/v1/api/files/request_policy" -> ok(exchange, JsonObject().apply {
                        addProperty("accessKeyId", "moss"); addProperty("accessKeySecret", "moss")
                        addProperty("securityToken", "sts-$token"); addProperty("expiration", System.currentTimeMillis() / 1000 + 3600)
                        addProperty("endpoint", url); addProperty("bucket", OSS_BUCKET); addProperty("dir", "uploads/${user.userId}")
                    })
                    method == "POST" && path == "/v1/api/files/policy_callback" -> {
                        val stored = "/${json.string("bucketName")}/${json.string("dir")}/${json.string("fileName")}"
                        if (!storedFiles.containsKey(stored)) return fail(exchange, ERROR_NOT_FOUND, "no such uploaded file")
                        val fileId = "file${registeredUploads.size + 1}"
                        registeredUploads[fileId] = json
                        ok(exchange, JsonObject().apply { addProperty("fileId", fileId); addProperty("imageUrl", "$url$stored") })
                    }
                    // Account: the profile (avatar upload and update, video count, IP location) and account deletion.
                    method == "POST" && path == "/v1/api/files/upload" -> {
                        val file = multipartFile(raw, headers["content-type"].orEmpty())
                            ?: return fail(exchange, ERROR_BAD_REQUEST, "a file part is required")
                        val id = avatarCounter.incrementAndGet().toLong()
                        storedFiles["/$OSS_BUCKET/avatar/$id.jpeg"] = file
                        uploadedAvatars[id] = "$url/$OSS_BUCKET/avatar/$id.jpeg"
                        ok(exchange, JsonObject().apply { addProperty("id", id); addProperty("url", uploadedAvatars[id]) })
                    }
                    method == "POST" && path == "/v1/api/user/info/update" && json.string("avatar").isNotEmpty() -> {
                        val avatar = uploadedAvatars[json.string("avatar").toLongOrNull()]
                            ?: return fail(exchange, ERROR_NOT_FOUND, "no such uploaded avatar")
                        avatars[user.userId] = avatar
                        if (json.string("name").isNotBlank()) user.name = json.string("name")
                        ok(exchange, userJson(user, null))
                    }
                    method == "POST" && path == "/v2/api/multimodal/video/count" -> ok(exchange, JsonObject().apply {
                        add("count", JsonArray().apply {
                            add(JsonObject().apply {
                                addProperty("type", 1)
                                addProperty("name", "post")
                                addProperty("count", videos.count { it.ownerId == user.userId })
                            })
                        })
                    })
                    method == "GET" && path == "/v1/api/location/get_ip_location" -> ok(exchange, JsonObject().apply {
                        val address = exchange.remoteAddress.address
                        addProperty("location", if (address.isLoopbackAddress || address.isSiteLocalAddress) "Local network" else address.hostAddress)
                    })
                    // Deletion is refused while the user's subscription is active: it has to be cancelled first.
                    method == "GET" && path == "/v2/api/user/account/cancel/check" -> {
                        if ((subscribeStatus[user.userId] ?: 0) != 0) {
                            return fail(exchange, status.StatusCode.CHARGE_CAN_NOT_DELETE_UTIL_CANCEL.code, "cancel your subscription before deleting the account")
                        }
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "GET" && path == "/v1/api/user/account/cancel" -> {
                        if ((subscribeStatus[user.userId] ?: 0) != 0) {
                            return fail(exchange, status.StatusCode.CHARGE_CAN_NOT_DELETE_UTIL_CANCEL.code, "cancel your subscription before deleting the account")
                        }
                        users.remove(user.loginKey)
                        tokens.entries.removeIf { it.value == user.userId }
                        avatars.remove(user.userId)
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "GET" && path == "/v1/api/user/info" -> ok(exchange, JsonObject().apply {
                        add("userInfo", userJson(user, null))
                        add("wallet", JsonObject().apply { addProperty("dCoin", credits(user.userId).toString()) })
                    })
                    method == "GET" && path == "/v1/api/user/subscription" -> {
                        val status = subscribeStatus[user.userId] ?: 0
                        ok(exchange, JsonObject().apply {
                            addProperty("subscribeStatus", status)
                            // Subscribing (or changing plan) is open on this platform for every user.
                            addProperty("canSubscribe", true)
                            // A subscribed user's plan: its name and period (a month from the payment), when known.
                            if (status != 0) add("detail", JsonObject().apply {
                                addProperty("subtitle", "Member")
                                subscribedPlans[user.userId]?.let { (plan, since) ->
                                    addProperty("planName", plan.group)
                                    addProperty("startTime", since)
                                    addProperty("endTime", since + 30L * 24 * 3600 * 1000)
                                }
                                add("equities", JsonArray().apply { add("Unlimited creations"); add("No watermark") })
                            })
                        })
                    }
                    method == "GET" && path == "/v1/api/user/equity" -> ok(exchange, JsonObject().apply {
                        val status = subscribeStatus[user.userId] ?: 0
                        addProperty("status", status)
                        addProperty("title", if (status == 0) "Free" else "Member")
                        addProperty("displayName", user.name)
                        addProperty("points", credits(user.userId))
                        // Creation: what the one video model lets this user set; the higher
                        // choices need a paid plan (disabled while the user has none).
                        add("modelControls", JsonArray().apply { add(modelControlJson(status != 0)) })
                    })
                    method == "GET" && path == "/v1/api/billing/credit" ->
                        ok(exchange, JsonObject().apply { addProperty("balance", credits(user.userId)) })
                    method == "GET" && path == "/v2/api/charge/credit_combo" -> ok(exchange, JsonObject().apply {
                        add("creditComboList", JsonArray().apply { creditCombos.forEach { add(creditComboJson(it)) } })
                    })
                    method == "GET" && path == "/v2/api/charge/combo/app/privilege" -> ok(exchange, planGroups())
                    // An order is created unpaid; the store's payment would confirm it, and none does here.
                    method == "POST" && path == "/v1/api/charge/pay_combo" -> {
                        val combo = json.get("creditCombo")?.takeIf { it.isJsonObject }?.asJsonObject
                        val found = creditCombos.firstOrNull { combo != null && combo.string("comboID") == it.comboId.toString() }
                            ?: return fail(exchange, ERROR_BAD_REQUEST, "unknown credit combo")
                        ok(exchange, orderJson(newOrder(user.userId, found.comboId, found.price)))
                    }
                    method == "POST" && path == "/v1/api/charge/pay_privilege_combo" -> {
                        val combo = json.get("privilegeCombo")?.takeIf { it.isJsonObject }?.asJsonObject
                        val found = plans.firstOrNull { combo != null && combo.string("comboID") == it.comboId.toString() }
                            ?: return fail(exchange, ERROR_BAD_REQUEST, "unknown plan")
                        ok(exchange, orderJson(newOrder(user.userId, found.comboId, found.price)))
                    }
                    // The special offer: the promotion on offer.
                    method == "GET" && path == "/v1/api/charge/promotion_combos" -> ok(exchange, promotionJson())
                    // Wallet: the credit transactions, by type (0 all), paged by page number from 0.
                    method == "GET" && path == "/v1/api/billing/transactions" -> {
                        val query = query(exchange)
                        val page = query["page"]?.toIntOrNull() ?: 0
                        val size = query["page_size"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
                        val type = query["transaction_type"]?.toIntOrNull() ?: 0
                        val list = transactions[user.userId].orEmpty().filter { type == 0 || it.type == type }
                        val shown = list.drop(page * size).take(size)
                        ok(exchange, JsonObject().apply {
                            add("transactions", JsonArray().apply {
                                shown.forEach { t -> add(JsonObject().apply { addProperty("title", t.title); addProperty("time", t.time); addProperty("amount", t.amount) }) }
                            })
                            addProperty("has_more", (page + 1) * size < list.size)
                        })
                    }
                    method == "GET" && path == "/v1/api/charge/get_charge_status" -> {
                        val order = orders[query(exchange)["chargeID"].orEmpty()]?.takeIf { it.userId == user.userId }
                            ?: return fail(exchange, ERROR_NOT_FOUND, "no such charge")
                        ok(exchange, JsonObject().apply { addProperty("chargeID", order.chargeId); addProperty("status", order.status) })
                    }
                    method == "GET" && (path == "/v3/api/multimodal/video/my_post" || path == "/v3/api/multimodal/video/my_likes") -> {
                        val query = query(exchange)
                        val limit = query["limit"]?.toIntOrNull()
                        if (query["type"] != "next" || limit == null || limit <= 0) {
                            return fail(exchange, ERROR_BAD_REQUEST, "type=next and a positive limit are required")
                        }
                        val feed = if (path.endsWith("my_post")) {
                            // Another user's posts when userID names one, else the caller's own.
                            val owner = query["userID"].orEmpty().ifEmpty { user.userId }
                            videos.filter { it.ownerId == owner }
                        } else {
                            likes[user.userId].orEmpty().mapNotNull { id -> videos.firstOrNull { it.id == id } }
                        }
                        ok(exchange, cursorPage(feed, query["currentID"] ?: "0", limit, user.userId))
                    }
                    method == "POST" && path == "/v1/api/user/logout" -> {
                        expireToken(token)
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v1/api/user/info/update" -> {
                        val name = json.string("name")
                        if (name.isBlank()) return fail(exchange, ERROR_BAD_REQUEST, "name must not be empty")
                        user.name = name
                        ok(exchange, userJson(user, null))
                    }
                    // type 1 likes (bookmarks) the video, 0 takes the like (bookmark) back; repeating one changes nothing.
                    method == "POST" && path == "/v3/api/multimodal/video/like" -> {
                        val videoId = json.string("videoID")
                        val type = json.string("type")
                        if (videoId.isEmpty() || type !in setOf("0", "1")) return fail(exchange, ERROR_BAD_REQUEST, "videoID and type 0/1 are required")
                        setLiked(user.userId, videoId, type == "1")
                        ok(exchange, JsonObject().apply {
                            addProperty("videoID", videoId)
                            addProperty("isLiked", type == "1")
                            addProperty("likeCount", likeCount(videoId))
                        })
                    }
                    method == "POST" && path == "/v2/api/multimodal/video/bookmark" -> {
                        val videoId = json.string("videoID")
                        val type = json.string("type")
                        if (videoId.isEmpty() || type !in setOf("0", "1")) return fail(exchange, ERROR_BAD_REQUEST, "videoID and type 0/1 are required")
                        bookmark(user.userId, listOf(videoId), type == "1")
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v2/api/multimodal/video/batch_bookmark" -> {
                        val ids = json.get("videoIDs")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
                        val type = json.string("type")
                        if (type !in setOf("0", "1")) return fail(exchange, ERROR_BAD_REQUEST, "type 0/1 is required")
                        bookmark(user.userId, ids, type == "1")
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "GET" && path == "/v3/api/multimodal/video/my/cursor" -> {
                        val query = query(exchange)
                        val limit = query["limit"]?.toIntOrNull()
                        if (query["type"] != "next" || limit == null || limit <= 0) {
                            return fail(exchange, ERROR_BAD_REQUEST, "type=next and a positive limit are required")
                        }
                        // filterType 0 = all, 1 = images, 2 = videos.
                        val filter = query["filterType"]?.toIntOrNull() ?: 0
                        val onlyBookmarked = query["isBookmarked"] == "true"
                        val feed = library(user.userId).filter {
                            (filter == 0 || (filter == 1) == pictures.containsKey(it.id)) && (!onlyBookmarked || isBookmarked(user.userId, it.id))
                        }
                        ok(exchange, cursorPage(feed, query["currentID"] ?: "0", limit, user.userId).apply {
                            // Warm while one of the user's creations is still processing.
                            addProperty("warmable", tasks(user.userId).any { it.status == 0 })
                        })
                    }
                    method == "POST" && path == "/v4/api/multimodal/video/processing" -> {
                        val batchIds = query(exchange)["batchIDList"].orEmpty().removeSurrounding("[", "]")
                            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
                        ok(exchange, processingList(user.userId, batchIds))
                    }
                    // Subject detection (a stand-in for the detection service, which is not rebuilt): the
                    // uploaded image (or image asset's picture) named by fileID holds one subject, its whole
                    // picture; a file that is not a stored image is refused.
                    method == "POST" && path == "/v2/api/multimodal/subject/detect" -> {
                        val fileId = json.get("fileID")?.asString.orEmpty()
                        val image = storedFiles.entries.firstOrNull { fileId.isNotEmpty() && it.key.endsWith("/$fileId") }
                            ?.let { runCatching { javax.imageio.ImageIO.read(it.value.inputStream()) }.getOrNull() }
                            ?: coverImage().takeIf { isPicture(fileId) }
                        if (image == null) fail(exchange, 1, "no subject detected") else ok(exchange, JsonObject().apply {
                            addProperty("characterId", "character-$fileId")
                            add("subjects", com.google.gson.JsonArray().apply {
                                add(JsonObject().apply {
                                    addProperty("subject", "$fileId-1")
                                    addProperty("characterId", "character-$fileId")
                                    add("box", JsonObject().apply { addProperty("x", 0); addProperty("y", 0); addProperty("width", image.width); addProperty("height", image.height) })
                                })
                            })
                        })
                    }
                    // The subject sheet's character list: the subjects each user confirmed on the detection page
                    // (a subject "<fileID>-<n>" shows the uploaded picture fileID).
                    method == "POST" && path == "/v2/api/multimodal/video/character/confirm" -> {
                        val ids = json.get("characterIDList")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
                        ids.forEach { id ->
                            val fileId = id.substringBeforeLast('-')
                            val file = storedFiles.keys.firstOrNull { it.endsWith("/$fileId") }
                                ?: "/files/covers/$fileId.png".takeIf { isPicture(fileId) }
                            if (file != null) characters.getOrPut(user.userId) { CopyOnWriteArrayList() }.add(id to "$url$file")
                        }
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "GET" && path == "/v2/api/multimodal/video/character/list" -> ok(exchange, com.google.gson.JsonArray().apply {
                        characters[user.userId].orEmpty().forEachIndexed { index, (id, picture) ->
                            add(JsonObject().apply {
                                addProperty("image_url", picture)
                                addProperty("title", id)
                                add("info", JsonObject().apply {
                                    addProperty("url", picture)
                                    addProperty("title", id)
                                    addProperty("name", "Character ${index + 1}")
                                })
                            })
                        }
                    })
                    method == "POST" && path == "/v1/api/multimodal/task/read" -> {
                        val ids = json.get("videoList")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty().toSet()
                        // Only finished tasks are marked read; a processing one stays listed.
                        tasks(user.userId).filter { it.id in ids && it.status != 0 }.forEach { it.read = true }
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v2/api/multimodal/video/batch_delete" -> {
                        val ids = json.get("videoIDs")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
                        if (ids.isEmpty()) return fail(exchange, ERROR_BAD_REQUEST, "videoIDs are required")
                        deleteAssets(user.userId, ids.toSet())
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    // Detail pager, my assets source: the library after currentID ("next"; nothing is before it).
                    method == "GET" && path == "/v4/api/multimodal/video/my/batchCursor" -> {
                        val query = query(exchange)
                        val limit = query["limit"]?.toIntOrNull()
                        if (limit == null || limit <= 0) return fail(exchange, ERROR_BAD_REQUEST, "a positive limit is required")
                        val filter = query["filterType"]?.toIntOrNull() ?: 0
                        val feed = library(user.userId).filter { filter != 1 && (query["isBookmarked"] != "true" || isBookmarked(user.userId, it.id)) }
                        ok(exchange, if (query["type"] == "next") cursorPage(feed, query["currentID"] ?: "0", limit, user.userId) else JsonObject().apply { add("items", JsonArray()) })
                    }
                    // The asset library's folder pages: a folder's videos as entries "folderID/videoID", each with its
                    // asset; deleting such entries takes the videos out of the folder (the videos stay in the library).
                    method == "GET" && path == "/v1/api/multimodal/video/folder/cursor" &&
                        userFolders(user.userId).any { it.id == query(exchange)["folderID"] } -> {
                        val query = query(exchange)
                        val folder = userFolders(user.userId).first { it.id == query["folderID"] }
                        val limit = query["limit"]?.toIntOrNull()
                        if (limit == null || limit <= 0) return fail(exchange, ERROR_BAD_REQUEST, "a positive limit is required")
                        val filter = query["filterType"]?.toIntOrNull() ?: 0
                        val inFolder = folder.videoIds.mapNotNull { id -> library(user.userId).firstOrNull { it.id == id } }
                            .filter { filter != 1 && (query["isBookmarked"] != "true" || isBookmarked(user.userId, it.id)) }
                        val page = cursorPage(inFolder, query["currentID"].orEmpty().substringAfter("/").ifEmpty { "0" }, limit, user.userId)
                        ok(exchange, JsonObject().apply {
                            add("folders", JsonArray().apply {
                                page.getAsJsonArray("items").forEach { item ->
                                    add(JsonObject().apply {
                                        add("dirInfo", JsonObject().apply {
                                            addProperty("folderID", folder.id + "/" + item.asJsonObject.get("id").asString)
                                            addProperty("dirName", item.asJsonObject.get("name").asString)
                                        })
                                        add("asset", item)
                                    })
                                }
                            })
                            add("hasMore", page.get("hasMore"))
                            // The detail pager's folder source reads the same page as items, each naming its entry.
                            add("items", page.getAsJsonArray("items").onEach { it.asJsonObject.addProperty("assetId", folder.id + "/" + it.asJsonObject.get("id").asString) })
                        })
                    }
                    method == "POST" && path == "/v1/api/multimodal/folder/delete" &&
                        json.get("folderIDs")?.takeIf { it.isJsonArray }?.asJsonArray?.any { it.asString.contains("/") } == true -> {
                        json.getAsJsonArray("folderIDs").map { it.asString.split("/", limit = 2) }.filter { it.size == 2 }.forEach { (folderId, videoId) ->
                            userFolders(user.userId).firstOrNull { it.id == folderId }?.videoIds?.remove(videoId)
                        }
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "GET" && path == "/v1/api/multimodal/video/folder/cursor" -> {
                        val query = query(exchange)
                        val limit = query["limit"]?.toIntOrNull()
                        if (limit == null || limit <= 0) return fail(exchange, ERROR_BAD_REQUEST, "a positive limit is required")
                        // The folders under folderID ("0": the top level), after the one named by currentID.
                        val parent = query["folderID"].orEmpty().ifEmpty { "0" }
                        val all = userFolders(user.userId).filter { it.parentId == parent }
                        val cursor = query["currentID"] ?: "0"
                        val start = if (cursor == "0") 0 else all.indexOfFirst { it.id == cursor } + 1
                        val page = if (start <= 0 && cursor != "0") emptyList() else all.drop(start).take(limit)
                        ok(exchange, JsonObject().apply {
                            add("folders", JsonArray().apply { page.forEach { add(folderJson(it)) } })
                            addProperty("hasMore", start + page.size < all.size && page.isNotEmpty())
                        })
                    }
                    method == "POST" && path == "/v1/api/multimodal/folder/create" -> {
                        val name = json.string("name").trim()
                        if (name.isEmpty()) return fail(exchange, ERROR_BAD_REQUEST, "name must not be empty")
                        val folder = Folder("f" + folderCounter.incrementAndGet(), name, json.string("parentDirID").ifEmpty { "0" })
                        userFolders(user.userId).add(0, folder)
                        ok(exchange, JsonObject().apply { addProperty("folderID", folder.id) })
                    }
                    method == "POST" && path == "/v1/api/multimodal/folder/update" -> {
                        val name = json.string("name").trim()
                        val folder = userFolders(user.userId).firstOrNull { it.id == json.string("folderID") }
                            ?: return fail(exchange, ERROR_NOT_FOUND, "no such folder")
                        if (name.isEmpty()) return fail(exchange, ERROR_BAD_REQUEST, "name must not be empty")
                        folder.name = name
                        folder.updateTime = System.currentTimeMillis()
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v1/api/multimodal/folder/delete" -> {
                        val ids = json.get("folderIDs")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty().toSet()
                        val gone = userFolders(user.userId).filter { it.id in ids }
                        userFolders(user.userId).removeAll(gone)
                        // isDeleteFile also deletes the folders' assets from the library.
                        if (json.get("isDeleteFile")?.asBoolean == true) deleteAssets(user.userId, gone.flatMap { it.videoIds }.toSet())
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v1/api/multimodal/folder/add/file" -> {
                        val folder = userFolders(user.userId).firstOrNull { it.id == json.string("parentDirID") }
                            ?: return fail(exchange, ERROR_NOT_FOUND, "no such folder")
                        val ids = json.get("data")?.takeIf { it.isJsonArray }?.asJsonArray
                            ?.mapNotNull { it.asJsonObject?.let { o -> o.string("videoID") } }.orEmpty()
                        // Only the user's own assets go into a folder.
                        val own = assetIds(user.userId).toSet()
                        if (ids.isEmpty() || ids.any { it !in own }) return fail(exchange, ERROR_BAD_REQUEST, "videoIDs must name the user's assets")
                        ids.filter { it !in folder.videoIds }.forEach { folder.videoIds.add(0, it) }
                        folder.updateTime = System.currentTimeMillis()
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    // The video detail page: delete one's own video, download links, post and unpost.
                    method == "POST" && path == "/v2/api/multimodal/video/delete" -> {
                        val videoId = json.string("videoID")
                        if (library(user.userId).none { it.id == videoId }) return fail(exchange, ERROR_NOT_FOUND, "no such video of the user")
                        deleteAssets(user.userId, setOf(videoId))
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v2/api/multimodal/video/batch_download" -> {
                        val ids = json.get("videoIDs")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
                        if (ids.isEmpty() || ids.any { id -> videos.none { it.id == id } && library(user.userId).none { it.id == id } }) {
                            return fail(exchange, ERROR_BAD_REQUEST, "videoIDs must name known videos")
                        }
                        ok(exchange, JsonObject().apply {
                            add("urls", JsonArray().apply {
                                ids.forEach { id ->
                                    add(JsonObject().apply {
                                        addProperty("id", id)
                                        addProperty("downloadURL", "$url/files/downloads/$id.mp4")
                                        addProperty("downloadURLWithWatermark", "$url/files/downloads/$id.mp4?watermark=1")
                                        addProperty("downloadURLWithoutWatermark", "$url/files/downloads/$id.mp4")
                                    })
                                }
                            })
                        })
                    }
                    method == "POST" && path == "/v3/api/multimodal/video/post_video" -> {
                        // Posting toggles: a posted video of the user's is taken down, one of the
                        // user's library is posted (it then shows in my_post and the feeds).
                        val videoId = json.string("videoID")
                        val own = library(user.userId).firstOrNull { it.id == videoId }
                            ?: return fail(exchange, ERROR_NOT_FOUND, "no such video of the user")
                        val posted = videos.any { it.id == videoId }
                        if (posted) videos.removeAll { it.id == videoId } else videos.add(0, own.copy(ownerId = user.userId))
                        ok(exchange, JsonObject().apply {
                            addProperty("videoID", videoId)
                            addProperty("isPost", !posted)
                        })
                    }
                    // Settings: feedback (a description is required) and reports (no first-commit file names
                    // the report path, so the stand-in defines POST /v1/api/multimodal/video/report).
                    method == "POST" && path == "/v1/api/multimodal/video/feed_back" -> {
                        if (json.string("desc").isBlank()) return fail(exchange, ERROR_BAD_REQUEST, "desc is required")
                        feedbacks += Sent(user.userId, json)
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    method == "POST" && path == "/v1/api/multimodal/video/report" -> {
                        reports += Sent(user.userId, json)
                        ok(exchange, JsonNull.INSTANCE)
                    }
                    // Creation's image sheet: the user's history pictures, type 1 those uploaded to the file
                    // store, 2 the covers of the user's creations (query.forceRefresh, which the sheet's
                    // favourites filter sets, keeps the bookmarked ones); paged by cursor (an item's index).
                    method == "POST" && path == "/v1/api/files/get_user_image_by_type" -> {
                        val all = if (json.string("type") == "1") {
                            storedFiles.keys.filter { it.startsWith("/$OSS_BUCKET/upload/") }.sorted().map { Triple("$url$it", it.substringAfterLast('/'), it.substringAfterLast('/')) }
                        } else {
                            val onlyBookmarked = json.getAsJsonObject("query")?.get("forceRefresh")?.asBoolean == true
                            library(user.userId).filter { !onlyBookmarked || isBookmarked(user.userId, it.id) }
                                .map { Triple("$url/files/covers/${it.id}.png", it.id, it.name) }
                        }
                        val from = json.string("cursor").toIntOrNull()?.plus(1) ?: 0
                        val limit = json.string("limit").toIntOrNull() ?: 30
                        val page = all.withIndex().drop(from).take(limit)
                        ok(exchange, JsonObject().apply {
                            add("items", JsonArray().apply {
                                page.forEach { (index, picture) ->
                                    add(JsonObject().apply {
                                        add("image", JsonObject().apply { addProperty("url", picture.first); addProperty("key", picture.second) })
                                        addProperty("title", picture.third)
                                        addProperty("cursor", index.toString())
                                    })
                                }
                            })
                            addProperty("hasMore", from + limit < all.size)
                        })
                    }
                    else -> fail(exchange, ERROR_NOT_FOUND, "no such api: $path", status = 404)
                }
            }
        }
    }

    /** Whether the video is posted (it shows in the feeds and its owner's posts). */
    fun isPosted(videoId: String): Boolean = videos.any { it.id == videoId }

    /** The video detail page's view of [video]: its stream address, its owner and [viewerId]'s like and bookmark. */
    private fun detailJson(video: Video, viewerId: String?) = JsonObject().apply {
        addProperty("id", video.id)
        addProperty("videoId", video.id)
        addProperty("name", video.name)
        addTags(video.id)
        addVideoStats(video.id)
        addPictures(video.id)
        add("video", JsonObject().apply {
            addProperty("primaryUrl", "$url/files/videos/${video.id}.mp4")
            addProperty("postStatus", if (isPosted(video.id)) 1 else 0)
            addImage(video.id)
            // Sharing: where the share panel's download fetches the video from.
            add("urls", JsonObject().apply { addProperty("downloadURLWithWatermark", "$url/files/downloads/${video.id}.mp4?watermark=1") })
        })
        add("agentInfo", JsonObject().apply {
            addProperty("id", video.id)
            video.ownerId?.let { addProperty("user_id", it) }
            // The template card: the video as a template (its name, cover and stream, 9:16).
            addProperty("title", video.name)
            addProperty("cover_url", "$url/files/covers/${video.id}.png")
            addProperty("play_url", "$url/files/videos/${video.id}.mp4")
            addProperty("width", 720)
            addProperty("height", 1280)
        })
        if (viewerId != null) add("videoInfo", JsonObject().apply {
            addProperty("videoId", video.id)
            addProperty("favored", isBookmarked(viewerId, video.id))
            addProperty("liked", isLiked(viewerId, video.id))
            addProperty("likeCount", likeCount(video.id))
        })
    }

    /** Deletes [ids] from [userId]'s library, folders and posts (only the user's own videos). */
    private fun deleteAssets(userId: String, ids: Set<String>) {
        library(userId).removeAll { it.id in ids }
        userFolders(userId).forEach { it.videoIds.removeAll(ids) }
        videos.removeAll { it.id in ids && it.ownerId == userId }
    }

    /** A folder as the folder cursor lists it: its dirInfo (the stand-in's videos have no cover). */
    private fun folderJson(folder: Folder) = JsonObject().apply {
        add("dirInfo", JsonObject().apply {
            addProperty("folderID", folder.id)
            addProperty("dirName", folder.name)
            addProperty("fileCount", folder.videoIds.size)
            addProperty("updateTime", folder.updateTime)
        })
    }

    private fun login(exchange: HttpExchange, loginKey: String, anonymous: Boolean, email: String? = null) {
        val user = users.getOrPut(loginKey) {
            val id = "u" + userCounter.incrementAndGet()
            User(id, loginKey, anonymous, if (anonymous) "guest-$id" else "user-$id")
        }
        email?.let { user.email = it }
        ok(exchange, userJson(user, issueToken(user.userId)))
    }

    private fun bookmark(userId: String, videoIds: List<String>, add: Boolean) {
        val marked = bookmarks.getOrPut(userId) { ConcurrentHashMap.newKeySet() }
        if (add) marked += videoIds else marked -= videoIds.toSet()
    }

    private fun issueToken(userId: String): String =
        ("t-" + UUID.randomUUID()).also { tokens[it] = userId; issuedBy[it] = serverId }

    private fun userJson(user: User, token: String?) = JsonObject().apply {
        token?.let { addProperty("token", it) }
        addProperty("userID", user.userId)
        addProperty("userName", user.name)
        addProperty("email", user.email)
        if (!user.anonymous) addProperty("realUserID", user.userId)
        addProperty("isAnonymous", user.anonymous)
        addProperty("isRegister", !user.anonymous)
        addProperty("avatar", avatars[user.userId].orEmpty())
    }

    private fun exploreTabs() = JsonObject().apply {
        add("tabs", JsonArray().apply {
            tabOrder.forEach { id ->
                add(JsonObject().apply {
                    addProperty("tabName", tabs[id])
                    addProperty("tabId", id)
                })
            }
        })
    }

    /**
     * The page of [tabId]'s videos after the one whose id is [cursor] ("0": from the start), at most
     * [limit] of them. On the first page the videos named in [insertIds] (comma-separated) come first.
     */
    private fun featuredPage(tabId: String, cursor: String, limit: Int, insertIds: String?, viewerId: String?): JsonObject {
        val inTab = videos.filter { tabId.isEmpty() || tabId in it.tabIds }
        val inserted = insertIds.orEmpty().split(',').filter { it.isNotBlank() }
            .mapNotNull { id -> videos.firstOrNull { it.id == id } }
        return cursorPage((inserted + inTab).distinctBy { it.id }, cursor, limit, viewerId)
    }

    /**
     * The page of [feed] after the video whose id is [cursor] ("0": from the start), at most [limit];
     * with a signed-in [viewerId], each video carries that user's bookmark and like and its like count.
     */
    private fun cursorPage(feed: List<Video>, cursor: String, limit: Int, viewerId: String?): JsonObject {
        val start = if (cursor == "0") 0 else feed.indexOfFirst { it.id == cursor } + 1
        val page = if (start <= 0 && cursor != "0") emptyList() else feed.drop(start).take(limit)
        return JsonObject().apply {
            add("items", JsonArray().apply {
                page.forEach { video ->
                    add(JsonObject().apply {
                        addProperty("id", video.id)
                        addProperty("videoId", video.id)
                        addProperty("name", video.name)
                        addProperty("createTime", video.createTime)
                        addPictures(video.id)
                        if (pictures.containsKey(video.id)) add("video", JsonObject().apply { addImage(video.id) })
                        addTags(video.id)
                        addVideoStats(video.id)
                        add("agentInfo", JsonObject().apply {
                            addProperty("id", video.id)
                            addProperty("title", video.name)
                            // Creation: the video's settings, as "create same" reuses them (text to video, its name as prompt).
                            addProperty("type", 1)
                            addProperty("prompt", video.name)
                            addProperty("cover_url", "$url/files/covers/${video.id}.png")
                            addProperty("width", 720)
                            addProperty("height", 1280)
                        })
                        templates[video.id]?.let { templateId -> add("template", JsonObject().apply {
                            addProperty("id", video.id)
                            addProperty("template_id", templateId)
                            // The template the video was made from, which the card's reuse opens.
                            addProperty("source_id", templateId)
                            addProperty("task_type", 3)
                            addProperty("asset_id", video.id)
                            addProperty("title", video.name)
                            addProperty("cover_url", "$url/files/covers/${video.id}.png")
                            addProperty("width", 720)
                            addProperty("height", 1280)
                        }) }
                        if (viewerId != null) add("videoInfo", JsonObject().apply {
                            addProperty("videoId", video.id)
                            addProperty("favored", isBookmarked(viewerId, video.id))
                            addProperty("liked", isLiked(viewerId, video.id))
                            addProperty("likeCount", likeCount(video.id))
                        })
                    })
                }
            })
            addProperty("hasMore", start + page.size < feed.size && page.isNotEmpty())
        }
    }

    private fun creditComboJson(combo: CreditCombo) = JsonObject().apply {
        addProperty("comboID", combo.comboId)
        addProperty("name", combo.name)
        addProperty("count", combo.count)
        addProperty("bonus", combo.bonus.toString())
        addProperty("credit", combo.count + combo.bonus)
        addProperty("price", combo.price)
        addProperty("extraInfo", "")
    }

    /** The plans on sale grouped by duration: {title, groups: [{title, items: [plan]}]}. */
    private fun planGroups() = JsonObject().apply {
        addProperty("title", "Subscribe")
        add("groups", JsonArray().apply {
            plans.groupBy { it.group }.forEach { (group, list) ->
                add(JsonObject().apply {
                    addProperty("title", group)
                    add("items", JsonArray().apply {
                        list.forEach { plan ->
                            add(JsonObject().apply {
                                addProperty("comboID", plan.comboId)
                                addProperty("productID", plan.productId)
                                addProperty("offerID", plan.offerId)
                                addProperty("price", plan.price)
                                addProperty("periodType", plan.periodType)
                                addProperty("name", plan.group)
                                addProperty("extraInfo", "")
                            })
                        }
                    })
                })
            }
        })
    }

    private fun newOrder(userId: String, comboId: Long, amount: Long): Order =
        Order("charge-" + UUID.randomUUID(), userId, comboId, amount).also { orders[it.chargeId] = it }

    private fun orderJson(order: Order) = JsonObject().apply {
        addProperty("chargeID", order.chargeId)
        addProperty("orderInfo", "order:${order.chargeId}:${order.comboId}:${order.amount}")
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun ok(exchange: HttpExchange, data: JsonElement) = reply(exchange, 200, envelope(0, "success", data))

    private fun fail(exchange: HttpExchange, code: Int, message: String, status: Int = 200) =
        reply(exchange, status, envelope(code, message, null))

    private fun unauthorized(exchange: HttpExchange) =
        reply(exchange, 401, envelope(ERROR_TOKEN_INVALID, "token is invalid or expired", null))

    private fun envelope(code: Int, message: String, data: JsonElement?) = JsonObject().apply {
        add("statusInfo", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
        })
        add("data", data ?: JsonNull.INSTANCE)
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseObject(body: String): JsonObject = try {
        JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    private fun JsonObject.string(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    /** This server among the ones the process started (tests start one each). */
    private val serverId = serverCount.incrementAndGet()

    companion object {
        private val serverCount = AtomicInteger(0)
        /** Every token the process's servers issued, with the server that issued it. */
        private val issuedBy = ConcurrentHashMap<String, Int>()

        /** The file store's one bucket (OssConfigs in the app names the same). */
        const val OSS_BUCKET = "moss"
        const val ERROR_BAD_REQUEST = 10001
        const val ERROR_BAD_CODE = 10002
        const val ERROR_NOT_FOUND = 10004
        const val ERROR_TOKEN_INVALID = 10401
        const val ERROR_SERVER = 10500

        private const val APP_CONFIG = "app"
        private const val WEB_CONFIG = "web"

        /** Starts a server on 127.0.0.1; port 0 picks a free one. */
        fun start(port: Int = 0): BackendServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return BackendServer(server).also { server.start() }
        }
    }
}

/** Runs the stand-in until the process is stopped; the first argument is the port (default: a free one). */
fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toIntOrNull() ?: 0)
    args.getOrNull(1)?.let { server.setAppConfig(it) }
    println("backend stand-in listening on ${server.url} (point the app at it with -Dmoss.server.url=${server.url})")
    Thread.currentThread().join()
}
