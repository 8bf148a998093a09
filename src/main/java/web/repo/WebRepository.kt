/*
 * Sends a batch video download request and parses the raw reply into an ApiResult. A result that
 * is not a success is passed to reportError along with its message. Any exception on the way is
 * printed, passed to handleError, and turned into a failed result with code -9528 that holds the
 * exception, so callers get a result instead of a throw.
 */
package web.repo

import api.ApiError
import network.result.ApiResult
import com.google.gson.reflect.TypeToken
import app.download.VideoBatchDownloadBean
import network.manager.NetworkManager
import app.common.util.JsonUtils

object WebRepository {
    /**
     * 批量下载视频
     * @param videos 视频ID列表
     * @return 批量下载结果ApiResult
     */
    fun batchDownloadVideos(videos: List<String>): ApiResult<VideoBatchDownloadBean>? {
        val api = "/v2/api/multimodal/video/batch_download"
        val json = videos.let {
            JsonUtils.toJsonObject("videoIDs" to it)
        }
        return try {
            val call = NetworkManager.httpService.postJson(api, mapOf(), json, mapOf(), null)
            // execute blocks until the reply arrives, so this must run off the main thread. When
            // there is no success body, the error body text is parsed in its place.
            var response = NetworkManager.responseParser.getObject<ApiResult<VideoBatchDownloadBean>>(call.execute().let { it.body() ?: it.errorBody()?.string() }, object : TypeToken<ApiResult<VideoBatchDownloadBean>>() {}.type)
            if (!response.isSuccess) {
                // A missing error message is reported as an empty string.
                NetworkManager.config.reportError(api, response.error?.message ?: "", null)
            }
            response
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(e, api, null)
            ApiResult<VideoBatchDownloadBean>(ApiError(-9528), null).also { it.exception = e }
        }
    }
}
