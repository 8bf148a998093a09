/*
 * Wraps the video detail and management endpoints, plus one persisted preference, behind a single
 * object. Every network method follows one path: build a JSON body (POST) or a string query map
 * (GET), run the call with execute(), take the body text or else the error body text, parse it
 * into an ApiResult of the expected type, report a non-success result, and return it. Any
 * exception on that path is printed, passed to NetworkManager.handleError and turned into an
 * ApiResult with error code -9528 that carries the exception. So on every shown path the declared
 * nullable return is non-null. Only fetchVideoDetailById moves itself onto Dispatchers.IO; the
 * others run on whatever thread calls them.
 */
package business.detail.repo

import app.bean.VideoDetail
import app.bean.VideoItem
import app.common.util.JsonUtils
import app.download.VideoBatchDownloadBean
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass
import kv.PrimitiveMmkvDelegate as KvDelegate
import network.manager.NetworkManager
import api.ApiError
import network.result.ApiResult

/**
 * Because this is an object, all callers share one kv store and one delegate for the watermark
 * flag.
 */
object DetailRepo {

    /**
     * Opens an MMKV instance under its own ID, so keys written here live apart from the default
     * MMKV store; getKv hands out this same instance.
     */
    private val kv = MMKV.mmkvWithID(
        "DetailRepo"
    )

    // The MMKV delegate is chosen by the class of the stored value; only primitives and strings are supported.
    var hasAgreeDownloadWithWatermarkDialog: Boolean by run<KvDelegate<Boolean>> {
        // The type is fixed to Boolean::class, so the when below resolves to the Boolean branch
        // with false as the default. The cast at the end then matches the delegate that was
        // actually built.
        val type: KClass<*> = Boolean::class
        when (type) {
            // The flag is stored under the key string passed here, which differs from the property
            // name; changing this string would make earlier stored answers unreachable.
            Boolean::class -> KvDelegate(Boolean::class, kv, "hasShowDownloadWithWatermarkDialog", false)
            String::class -> KvDelegate(String::class, kv, "hasShowDownloadWithWatermarkDialog", null)
            Int::class -> KvDelegate(Int::class, kv, "hasShowDownloadWithWatermarkDialog", null)
            Long::class -> KvDelegate(Long::class, kv, "hasShowDownloadWithWatermarkDialog", null)
            Float::class -> KvDelegate(Float::class, kv, "hasShowDownloadWithWatermarkDialog", null)
            Double::class -> KvDelegate(Double::class, kv, "hasShowDownloadWithWatermarkDialog", null)
            else -> throw IllegalStateException("Type:" + Boolean::class.simpleName + " not supported by MMKV")
        } as KvDelegate<Boolean>
    }

    /**
     * Sends every ID in one POST under "videoIDs". An empty list is still sent, and the server's
     * answer decides the result.
     */
    fun batchDownloadVideos(videos: List<String>): ApiResult<VideoBatchDownloadBean>? {
        // The body is built before the try, so a failure while building it is not turned into a
        // -9528 result.
        val param: JsonObject = JsonUtils.jsonObjectOf(
            "videoIDs" to videos,
        )
        return try {
            // The query map is derived from an empty map, so it stays empty and all inputs travel
            // in the JSON body.
            val call = NetworkManager.httpService.postJson(
                "/v2/api/multimodal/video/batch_download",
                mapOf<String, Any>().mapValues { it.value.toString() },
                param,
                mapOf(),
                null,
            )
            // execute() blocks until the response arrives, so callers of the non-suspending
            // methods should already be off the main thread.
            val response = call.execute()
            // On an HTTP error status the body is null, so the error body's text is parsed
            // instead. If both are missing, responseText is null.
            val responseText = response.body() ?: response.errorBody()?.string()
            // The TypeToken keeps the generic arguments at runtime, so the parser can build
            // VideoBatchDownloadBean inside ApiResult. If getObject returns null, the cast to the
            // non-null type throws, and the catch below produces the error result.
            val parsed = NetworkManager.responseParser.getObject<ApiResult<VideoBatchDownloadBean>?>(
                    responseText,
                    object : TypeToken<ApiResult<VideoBatchDownloadBean>?>() {}.type,
                ) as ApiResult<VideoBatchDownloadBean>

            // A parsed but unsuccessful result is still returned to the caller; it is only
            // reported here, with an empty message when the error has none.
            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/v2/api/multimodal/video/batch_download",
                    parsed.error?.message ?: "",
                    null,
                )
            }
            parsed
        } catch (e: Exception) {
            // Network, reading and parsing failures all end here, whatever their type, because the
            // catch takes any Exception.
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v2/api/multimodal/video/batch_download",
                null,
            )
            // Every failure path in this object uses -9528 as its error code. The exception is
            // attached so callers can tell failures apart.
            ApiResult<VideoBatchDownloadBean>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    /**
     * Same flow as batchDownloadVideos with a single "videoID". Unlike the other paths, this path
     * has no version segment.
     */
    fun cancelVideo(id: String) :ApiResult<Any>? {
        val param: JsonObject = JsonUtils.jsonObjectOf(
            "videoID" to id,
        )
        return try {
            val call = NetworkManager.httpService.postJson(
                "/api/multimodal/video/cancel",
                mapOf<String, Any>().mapValues { it.value.toString() },
                param,
                mapOf(),
                null,
            )
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()
            val parsed = NetworkManager.responseParser.getObject<ApiResult<Any>?>(
                responseText,
                object : TypeToken<ApiResult<Any>?>() {}.type,
            ) as ApiResult<Any>

            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/api/multimodal/video/cancel",
                    parsed.error?.message ?: "",
                    null,
                )
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/api/multimodal/video/cancel",
                null,
            )
            // Data is null in this fallback, so callers must check the error before reading any
            // payload.
            ApiResult<Any>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    /**
     * Posts the single "videoID" to the v2 delete path. The result's data is typed Any, so no
     * specific model is parsed for it.
     */
    fun deleteVideo(videoID: String): ApiResult<Any>? {
        val param: JsonObject = JsonUtils.jsonObjectOf(
            "videoID" to videoID,
        )
        return try {
            val call = NetworkManager.httpService.postJson(
                "/v2/api/multimodal/video/delete",
                mapOf<String, Any>().mapValues { it.value.toString() },
                param,
                mapOf(),
                null,
            )
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()
            val parsed = NetworkManager.responseParser.getObject<ApiResult<Any>?>(
                responseText,
                object : TypeToken<ApiResult<Any>?>() {}.type,
            ) as ApiResult<Any>

            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/v2/api/multimodal/video/delete",
                    parsed.error?.message ?: "",
                    null,
                )
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v2/api/multimodal/video/delete",
                null,
            )
            ApiResult<Any>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    /**
     * Uses a GET, not a POST: the item's id goes out as "batchID" and the flag as "isBookmarked",
     * and the reply is parsed as a VideoDetail.
     */
    fun bookmarkBatch(
        video: VideoItem,
        bookmarked: Boolean,
    ): ApiResult<VideoDetail>? {

        return try {
            val getParams = mutableMapOf<String, Any>().apply {
                put("batchID", video.id)
                // mapValues turns the Boolean into the text "true" or "false", because the query
                // map holds strings only.
                put("isBookmarked", bookmarked)
            }.mapValues { it.value.toString() }

            val call = NetworkManager.httpService.get(
                "/v1/api/multimodal/video/my/batchCursor/detail",
                getParams,
                mapOf(),
                null,
            )
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()
            val parsed = NetworkManager.responseParser.getObject<ApiResult<VideoDetail>?>(
                responseText,
                object : TypeToken<ApiResult<VideoDetail>?>() {}.type,
            ) as ApiResult<VideoDetail>

            if (!parsed.isSuccess) {
                // Unlike the POST methods, reportError gets only the path and the message here.
                NetworkManager.config.reportError(
                    "/v1/api/multimodal/video/my/batchCursor/detail",
                    parsed.error?.message ?: "",
                )
            }

            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v1/api/multimodal/video/my/batchCursor/detail",
                null,
            )
            ApiResult<VideoDetail>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    /**
     * The lookup key depends on source. For example, source "featured" with video.id "v1" sends
     * scene=featured and id=v1. Any other source, null included, sends only id, taken from the
     * agent info.
     */
    fun fetchVideoDetail(
        video: VideoItem,
        source: String?,
    ): ApiResult<VideoDetail>? {
        return try {
            val getParams = mutableMapOf<String, Any>().apply {
                if (source != "featured") {
                    // When agentInfo or its id is null, "" is sent as the id, and the server's
                    // reply decides the result.
                    put("id", video.agentInfo?.id ?: "")
                } else {
                    put("scene", source)
                    put("id", video.id)
                }
            }.mapValues { it.value.toString() }

            val call = NetworkManager.httpService.get(
                "/v3/api/multimodal/video/detail",
                getParams,
                mapOf(),
                null,
            )
            // Blocks the calling thread, just like the POST methods.
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()

            val parsed = NetworkManager.responseParser.getObject<ApiResult<VideoDetail>?>(
                responseText,
                object : TypeToken<ApiResult<VideoDetail>?>() {}.type,
            ) as ApiResult<VideoDetail>

            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/v3/api/multimodal/video/detail",
                    parsed.error?.message ?: "",
                )
            }

            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v3/api/multimodal/video/detail",
                null,
            )
            ApiResult<VideoDetail>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    /**
     * Suspending variant for callers that hold only an ID. It always sends scene and id straight
     * from its arguments to the same detail path as fetchVideoDetail.
     */
    suspend fun fetchVideoDetailById(
        vid: String,
        source: String,
    ): ApiResult<VideoDetail>? {
        // The whole request, error handling included, runs inside withContext(Dispatchers.IO). The
        // value of the try/catch becomes the result the caller resumes with: either the parsed
        // result or the -9528 fallback.
        return withContext(Dispatchers.IO) {
            try {
                val getParams = mutableMapOf<String, Any>().apply {
                    put("scene", source)
                    put("id", vid)
                }.mapValues { it.value.toString() }

                val call = NetworkManager.httpService.get(
                    "/v3/api/multimodal/video/detail",
                    getParams,
                    mapOf(),
                    null,
                )
                val response = call.execute()
                val responseText = response.body() ?: response.errorBody()?.string()
                val parsed = NetworkManager.responseParser.getObject<ApiResult<VideoDetail>?>(
                    responseText,
                    object : TypeToken<ApiResult<VideoDetail>?>() {}.type,
                ) as ApiResult<VideoDetail>

                if (!parsed.isSuccess) {
                    NetworkManager.config.reportError(
                        "/v3/api/multimodal/video/detail",
                        parsed.error?.message ?: "",
                    )
                }
                parsed
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(
                    e,
                    "/v3/api/multimodal/video/detail",
                    null,
                )
                ApiResult<VideoDetail>(ApiError(-9528), null).apply {
                    exception = e
                }
            }
        }
    }

    /**
     * Returns the same MMKV instance that backs the watermark flag, so writes through it share a
     * key space with "hasShowDownloadWithWatermarkDialog".
     */
    fun getKv(): MMKV = kv

    /** Whether the user confirmed the watermark rules (then they are not shown again). */
    fun isWatermarkRuleConfirmed(): Boolean = hasAgreeDownloadWithWatermarkDialog

    /**
     * Writes through the MMKV delegate, so the value is kept on disk and isWatermarkRuleConfirmed
     * reads it back in later runs.
     */
    fun setWatermarkRuleConfirmed(confirmed: Boolean) {
        hasAgreeDownloadWithWatermarkDialog = confirmed
    }

    /**
     * Posts "videoID" to the v3 post_video path, with the same reporting and -9528 fallback as the
     * other POST methods.
     */
    fun postVideo(videoID: String): ApiResult<Any>? {
        val param: JsonObject = JsonUtils.jsonObjectOf(
            "videoID" to videoID,
        )
        return try {
            val call = NetworkManager.httpService.postJson(
                "/v3/api/multimodal/video/post_video",
                mapOf<String, Any>().mapValues { it.value.toString() },
                param,
                mapOf(),
                null,
            )
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()
            val parsed = NetworkManager.responseParser.getObject<ApiResult<Any>?>(
                responseText,
                object : TypeToken<ApiResult<Any>?>() {}.type,
            ) as ApiResult<Any>

            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/v3/api/multimodal/video/post_video",
                    parsed.error?.message ?: "",
                    null,
                )
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v3/api/multimodal/video/post_video",
                null,
            )
            ApiResult<Any>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    /**
     * Sends the same single-field body as cancelVideo, but to the v2 retry path. Callers only
     * learn success or error from the result.
     */
    fun retryVideo(id: String): ApiResult<Any>? {
        val param: JsonObject = JsonUtils.jsonObjectOf(
            "videoID" to id,
        )
        return try {
            val call = NetworkManager.httpService.postJson(
                "/v2/api/multimodal/video/retry",
                mapOf<String, Any>().mapValues { it.value.toString() },
                param,
                mapOf(),
                null,
            )
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()
            val parsed = NetworkManager.responseParser.getObject<ApiResult<Any>?>(
                responseText,
                object : TypeToken<ApiResult<Any>?>() {}.type,
            ) as ApiResult<Any>

            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/v2/api/multimodal/video/retry",
                    parsed.error?.message ?: "",
                    null,
                )
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v2/api/multimodal/video/retry",
                null,
            )
            ApiResult<Any>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }

    fun appealVideo(
        videoId: String,
        reason: String,
        description: String,
        fileList: List<JsonObject>,

    ): ApiResult<Any>? {
        // Builds one body from four fields, sending description under "feedbackDetail". The
        // fileList entries are passed to jsonObjectOf as given.
        val param: JsonObject = JsonUtils.jsonObjectOf(
            "videoID" to videoId,
            "reason" to reason,
            "feedbackDetail" to description,
            "fileList" to fileList,
        )
        return try {
            val call = NetworkManager.httpService.postJson(
                "/v2/api/multimodal/video/appeal",
                mapOf<String, Any>().mapValues { it.value.toString() },
                param,
                mapOf(),
                null,
            )
            val response = call.execute()
            val responseText = response.body() ?: response.errorBody()?.string()
            val parsed = NetworkManager.responseParser.getObject<ApiResult<Any>?>(
                responseText,
                object : TypeToken<ApiResult<Any>?>() {}.type,
            ) as ApiResult<Any>

            // The reported message comes from the parsed error, so an appeal the server rejects is
            // both reported and returned unchanged.
            if (!parsed.isSuccess) {
                NetworkManager.config.reportError(
                    "/v2/api/multimodal/video/appeal",
                    parsed.error?.message ?: "",
                    null,
                )
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(
                e,
                "/v2/api/multimodal/video/appeal",
                null,
            )
            ApiResult<Any>(ApiError(-9528), null).apply {
                exception = e
            }
        }
    }
}
