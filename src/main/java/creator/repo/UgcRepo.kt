/*
 * Wraps one remote endpoint per method and keeps a few local boolean preferences in an MMKV store.
 * Every network method follows the same path: build the parameters, run the call synchronously
 * through NetworkManager.httpService, and parse the body into an ApiResult. If there is no body,
 * the error body is parsed instead. A parsed non-success is passed to config.reportError, while an
 * exception goes to handleError and comes back as an ApiResult with code -9528 that carries the
 * exception. Suspend methods switch to AppDispatchers.io() and log failures, but readTaskStatus
 * and submitVideoProcessing block the calling thread and do not log. The preference properties are
 * delegated MMKV reads and writes, so they persist across launches.
 */
package creator.repo

import app.bean.VideoProcessingResult
import app.common.util.JsonUtils
import app.kv.MmkvPrimitiveDelegate
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import coroutine.AppDispatchers
import creator.bean.HistoryRequest
import creator.bean.FaceDetectResult
import creator.bean.ImageAsset
import creator.bean.ImageBatch
import creator.bean.SubjectDetectResult
import creator.bean.UserHistoryAssets
import kotlinx.coroutines.withContext
import log.Logger
import network.manager.NetworkManager
import network.request.RequestConfig
import api.ApiError
import network.result.ApiResult
import network.result.isSuccess

/**
 * UGC 领域的远程数据仓库与本地偏好访问门。
 */
object UgcRepo {
    // --- 远程请求 ---
    // <editor-fold desc="远程请求">
    private const val TIMEOUT_MS = 20000L

    /** 拉取历史参考图，最多 50 条。 */
    suspend fun fetchHistoryRefImages(): ApiResult<ImageBatch> = withContext(AppDispatchers.io()) {
        // Both values are ints here and are turned into strings below, because the query map takes
        // string values.
        val params = mapOf("file_scene" to 10, "limit" to 50)
        try {
            // No RequestConfig is passed, so unlike detectSubject this call does not set its own
            // timeouts.
            val call = NetworkManager.httpService.get(
                "v1/api/files/listByScence",
                params.mapValues { it.value.toString() },
                emptyMap(),
                null,
            )
            // Falling back to errorBody() lets an HTTP error response still be parsed into an
            // ApiResult with its server error. The anonymous TypeToken keeps the generic
            // ApiResult<ImageBatch> type, which Gson needs at runtime.
            NetworkManager.responseParser.getObject<ApiResult<ImageBatch>>(
                call.execute().let { response ->
                    response.body()
                        ?: response.errorBody()?.string()
                },
                object : TypeToken<ApiResult<ImageBatch>>() {}.type,
            ).also { result ->
                if (!result.isSuccess()) {
                    // Only parsed failures are reported here; thrown exceptions take the catch
                    // path instead, so each failure goes to just one of the two reporters.
                    NetworkManager.config.reportError("v1/api/files/listByScence", result.error?.message.orEmpty())
                }
            }
        } catch (e: Exception) {
            // The exception is printed and also handed to handleError, so it is seen both locally
            // and by the manager.
            e.printStackTrace()
            // The endpoint path is passed so handleError can tell which request failed.
            NetworkManager.handleError(e, "v1/api/files/listByScence", null)
            // The fallback result has null data and the caught exception attached, so callers can
            // tell a network or parse failure from a server-side error.
            ApiResult<ImageBatch>(ApiError(-9528), null).apply { exception = e }
        }.also { result ->
            if (result == null || !result.isSuccess()) {
                // This logs server failures and the exception fallback alike, because both reach
                // this also block.
                Logger.error("UgcRepo") { "fetchHistoryRefImages failed: $result" }
            }
        }
    }

    /** 人脸检测的封装：先调用主体检测，从中取首个结果的 ID。 */
    suspend fun detectFace(fileId: String): ApiResult<FaceDetectResult> = withContext(AppDispatchers.io()) {
        // detectSubject does its own switch to the IO dispatcher, so this nested call stays off
        // the caller's thread.
        val result = detectSubject(fileId)
        // This is false both for a null result and for a non-success result.
        if (result?.isSuccess() == true) {
            // A successful result can still have null data.
            val detected = result.data
            // Only the first subject is used. For subjects [A, B], faceId becomes A's subject, and
            // it is null when the list is empty or missing.
            val faceId = detected
                ?.subjects
                ?.firstOrNull()
                ?.subject
            // The error object from the success case is kept, and the face ID may be null even
            // though the result counts as success.
            ApiResult(result.error, FaceDetectResult(faceId))
        } else {
            // Only the error is copied; the exception attached by detectSubject's catch path is
            // not carried into this new result.
            ApiResult(result?.error, null)
        }
    }

    /** 执行主体检测（单独的超时配置），并返回原始结果对象。 */
    suspend fun detectSubject(fileId: String): ApiResult<SubjectDetectResult> = withContext(AppDispatchers.io()) {
        // The file ID goes in as a JSON body field rather than a query parameter.
        val params = JsonUtils.jsonObjectOf("fileID" to fileId)
        // TIMEOUT_MS (20000 ms) fills the first three timeout arguments. The same config object
        // goes to reportError and handleError below.
        val config = RequestConfig(TIMEOUT_MS, TIMEOUT_MS, TIMEOUT_MS, true)
        try {
            // postJson takes the JSON body as its third argument, between two empty maps.
            val call = NetworkManager.httpService.postJson(
                "v2/api/multimodal/subject/detect",
                emptyMap(),
                params,
                emptyMap(),
                config,
            )
            // This uses the same body-or-error-body parsing as the other methods, typed to
            // SubjectDetectResult.
            NetworkManager.responseParser.getObject<ApiResult<SubjectDetectResult>>(
                call.execute().let { response ->
                    response.body()
                        ?: response.errorBody()?.string()
                },
                object : TypeToken<ApiResult<SubjectDetectResult>>() {}.type,
            ).also { result ->
                if (!result.isSuccess()) {
                    // Unlike most methods here, the custom config is forwarded with the report.
                    NetworkManager.config.reportError("v2/api/multimodal/subject/detect", result.error?.message.orEmpty(), config)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The config is passed here too, so error handling sees the 20 s timeouts that were
            // used.
            NetworkManager.handleError(e, "v2/api/multimodal/subject/detect", config)
            // The fallback matches the other methods: code -9528 with the exception attached.
            ApiResult<SubjectDetectResult>(ApiError(-9528), null).apply { exception = e }
        }.also { result ->
            if (result == null || !result.isSuccess()) {
                // This failure log is what detectFace callers see, since detectFace itself logs
                // nothing.
                Logger.error("UgcRepo") { "detectSubject failed: $result" }
            }
        }
    }

    /** 读取角色列表第一页（每页 50 条）。 */
    suspend fun fetchCharacterList(): ApiResult<List<ImageAsset>> = withContext(AppDispatchers.io()) {
        // The request is fixed to page 1 with a page size of 50; no later page is ever requested.
        val params = mapOf(
            "page" to 1,
            "pageSize" to 50,
        )
        // The try/catch result is the value of the withContext block.
        try {
            // This is a GET like fetchHistoryRefImages, so its values are stringified into the
            // query map.
            val call = NetworkManager.httpService.get(
                "v2/api/multimodal/video/character/list",
                params.mapValues { it.value.toString() },
                emptyMap(),
                null,
            )
            // The list payload is parsed directly into ApiResult<List<ImageAsset>>.
            NetworkManager.responseParser.getObject<ApiResult<List<ImageAsset>>>(
                call.execute().let { response ->
                    response.body()
                        ?: response.errorBody()?.string()
                },
                object : TypeToken<ApiResult<List<ImageAsset>>>() {}.type,
            ).also { result ->
                if (!result.isSuccess()) {
                    // The report is made without a config, matching the null config passed to the
                    // call.
                    NetworkManager.config.reportError("v2/api/multimodal/video/character/list", result.error?.message.orEmpty())
                }
            }
        } catch (e: Exception) {
            // This is the same catch path as the other methods.
            e.printStackTrace()
            NetworkManager.handleError(e, "v2/api/multimodal/video/character/list", null)
            ApiResult<List<ImageAsset>>(ApiError(-9528), null).apply { exception = e }
        }.also { result ->
            if (result == null || !result.isSuccess()) {
                // This log runs on the IO dispatcher inside withContext.
                Logger.error("UgcRepo") { "fetchCharacterList failed: $result" }
            }
        }
    }

    /** 以给定的视频 ID 列表同步调用任务 read 接口。 */
    fun readTaskStatus(processedIds: List<String>): ApiResult<Any> {
        // The IDs are sent as the JSON array videoList; an empty list sends an empty array rather
        // than skipping the call.
        val params = JsonUtils.jsonObjectOf("videoList" to processedIds)
        return try {
            // This method is not suspend and does not switch dispatchers, so execute() below
            // blocks whatever thread calls it.
            val call = NetworkManager.httpService.postJson(
                "/v1/api/multimodal/task/read",
                emptyMap(),
                params,
                emptyMap(),
                null,
            )
            // The payload type is Any, so callers get only the success state and error, not a
            // typed body.
            NetworkManager.responseParser.getObject<ApiResult<Any>>(
                call.execute().let { response ->
                    response.body()
                        ?: response.errorBody()?.string()
                },
                object : TypeToken<ApiResult<Any>>() {}.type,
            ).also { result ->
                if (!result.isSuccess()) {
                    // Failures are reported but not logged, unlike the suspend methods.
                    NetworkManager.config.reportError("/v1/api/multimodal/task/read", result.error?.message.orEmpty(), null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(e, "/v1/api/multimodal/task/read", null)
            // The exception result is returned directly, with no failure log.
            ApiResult<Any>(ApiError(-9528), null).apply { exception = e }
        }
    }

    /** 确认并把角色保存到角色库。 */
    suspend fun saveToCharacterLib(characterIds: List<String>): ApiResult<Any> = withContext(AppDispatchers.io()) {
        // The character IDs are sent as the JSON array characterIDList.
        val params = JsonUtils.jsonObjectOf("characterIDList" to characterIds)
        try {
            // The call passes a null config, so no per-request timeouts are set.
            val call = NetworkManager.httpService.postJson(
                "/v2/api/multimodal/video/character/confirm",
                emptyMap(),
                params,
                emptyMap(),
                null,
            )
            // The result is parsed as ApiResult<Any>, so only the success flag and error matter to
            // callers.
            NetworkManager.responseParser.getObject<ApiResult<Any>>(
                call.execute().let { response ->
                    response.body()
                        ?: response.errorBody()?.string()
                },
                object : TypeToken<ApiResult<Any>>() {}.type,
            ).also { result ->
                if (!result.isSuccess()) {
                    // This reports parsed failures with a null config.
                    NetworkManager.config.reportError("/v2/api/multimodal/video/character/confirm", result.error?.message.orEmpty(), null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(e, "/v2/api/multimodal/video/character/confirm", null)
            // Callers receive the exception inside the result instead of having it thrown.
            ApiResult<Any>(ApiError(-9528), null).apply { exception = e }
        }.also { result ->
            if (result == null || !result.isSuccess()) {
                // This logs both parsed failures and the exception fallback.
                Logger.error("UgcRepo") { "saveToCharacterLib failed: $result" }
            }
        }
    }

    /**
     * 同步请求视频处理接口，返回处理信息。
     */
    fun submitVideoProcessing(): ApiResult<VideoProcessingResult> {
        // The body values are fixed: currentID is the string "0" and type is the int 1, and
        // nothing is taken from the caller.
        val params = JsonUtils.jsonObjectOf("currentID" to "0", "type" to 1)
        return try {
            // This runs synchronously on the caller's thread, like readTaskStatus.
            val call = NetworkManager.httpService.postJson(
                "/v4/api/multimodal/video/processing",
                emptyMap(),
                params,
                emptyMap(),
                null,
            )
            // The body is parsed into a typed VideoProcessingResult.
            NetworkManager.responseParser.getObject<ApiResult<VideoProcessingResult>>(
                call.execute().let { response ->
                    response.body()
                        ?: response.errorBody()?.string()
                },
                object : TypeToken<ApiResult<VideoProcessingResult>>() {}.type,
            ).also { result ->
                if (!result.isSuccess()) {
                    // The failure is reported here, but no log is written.
                    NetworkManager.config.reportError("/v4/api/multimodal/video/processing", result.error?.message.orEmpty(), null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(e, "/v4/api/multimodal/video/processing", null)
            // Code -9528 marks a local failure and carries the caught exception.
            ApiResult<VideoProcessingResult>(ApiError(-9528), null).apply { exception = e }
        }
    }

    /**
     * 按 [request] 拉取当前用户的历史图片资产。
     */
    suspend fun fetchUserHistoryAssets(request: HistoryRequest): ApiResult<UserHistoryAssets> =
        withContext(AppDispatchers.io()) {
            // The whole request object is serialized as the body, so every field on it becomes a
            // request field; renaming a field changes the request.
            val params = JsonUtils.toJsonObject(request)
            // The try expression is the withContext value, and the also block below inspects it.
            try {
                // The serialized request is sent as the JSON body, with empty maps on either side.
                val call = NetworkManager.httpService.postJson(
                    "/v1/api/files/get_user_image_by_type",
                    emptyMap(),
                    params,
                    emptyMap(),
                    null,
                )
                // This uses the same parsing as the other methods, typed to UserHistoryAssets.
                NetworkManager.responseParser.getObject<ApiResult<UserHistoryAssets>>(
                    call.execute().let { response ->
                        response.body()
                            ?: response.errorBody()?.string()
                    },
                    object : TypeToken<ApiResult<UserHistoryAssets>>() {}.type,
                ).also { result ->
                    if (!result.isSuccess()) {
                        // The report is made with no config, matching the call.
                        NetworkManager.config.reportError(
                            "/v1/api/files/get_user_image_by_type",
                            result.error?.message.orEmpty(),
                            null,
                        )
                    }
                }
            } catch (e: Exception) {
                // This is the shared exception path: print the stack trace, notify handleError,
                // and return the fallback.
                e.printStackTrace()
                NetworkManager.handleError(e, "/v1/api/files/get_user_image_by_type", null)
                ApiResult<UserHistoryAssets>(ApiError(-9528), null).apply { exception = e }
            }.also { result ->
                if (result == null || !result.isSuccess()) {
                    // Failed lookups are logged under the UgcRepo tag.
                    Logger.error("UgcRepo") { "fetchUserHistoryAssets failed: $result" }
                }
            }
        }
    // </editor-fold>

    // --- 本地偏好 ---
    // <editor-fold desc="用户偏好（本地缓存）">
    private val store = MMKV.mmkvWithID(LOCAL_STORE_ID)

    /**
     * 跨次启动：每个字段各自一个 [MmkvPrimitiveDelegate]，只负责原始 boolean 的读写与默认值。
     */
    private val s2vProtocolPref = MmkvPrimitiveDelegate(
        Boolean::class,
        store,
        "s2v_guide_shown",
        false,
    )

    /**
     * All four delegates share one store. LOCAL_STORE_ID is a const val, so it already has its
     * value when the store is opened above its declaration.
     */
    private val userFacePref = MmkvPrimitiveDelegate(
        Boolean::class,
        store,
        "hasConfirmUserAuthorizationToUseFace",
        false,
    )

    /**
     * The key is s2i_guide_shown, which differs in wording from the hasConfirmS2IProtocol property
     * that reads it.
     */
    private val s2iProtocolPref = MmkvPrimitiveDelegate(
        Boolean::class,
        store,
        "s2i_guide_shown",
        false,
    )

    /**
     * The key is i2v_creation_dot_shown, read through hasShowI2vCreationDot.
     */
    private val i2vDotPref = MmkvPrimitiveDelegate(
        Boolean::class,
        store,
        "i2v_creation_dot_shown",
        false,
    )
    /**
     * Each property reads its key with a default of false, and assigning to it writes straight to
     * the store.
     */
    var hasConfirmS2IProtocol: Boolean by s2iProtocolPref
    var hasConfirmS2vProtocol: Boolean by s2vProtocolPref
    var hasConfirmUserAuthorizationToUseFace: Boolean by userFacePref
    var hasShowI2vCreationDot: Boolean by i2vDotPref

    /** Whether the image sheet's creation tab was ever opened (its badge shows until then). */
    fun isCreationTabClicked(): Boolean = store.decodeBool("creation_tab_clicked", false)

    /**
     * This writes the same creation_tab_clicked key that isCreationTabClicked reads, going
     * straight to the store instead of through a delegate.
     */
    fun setCreationTabClicked(clicked: Boolean) {
        store.encode("creation_tab_clicked", clicked)
    }
    // </editor-fold>

    // --- 常量 ---
    // <editor-fold desc="常量">
    /** MMKV 实例 ID */
    private const val LOCAL_STORE_ID = "moss_creator_config"
    // </editor-fold>
}
