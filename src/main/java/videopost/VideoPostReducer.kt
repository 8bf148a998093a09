/*
 * Turns a post or unpost event into the next post state and, when asked to sync and the state
 * really changes, sends the video id to the post endpoint on the IO dispatcher. Only a successful
 * server reply announces the change on the event bus; any other outcome becomes a failed Result.
 */
package videopost

import api.ApiError
import network.result.ApiResult
import network.result.isSuccess
import app.common.util.JsonUtils
import coroutine.AppDispatchers
import app.event.PostStateChanged
import app.state.LikeReducer
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import org.greenrobot.eventbus.EventBus

class VideoPostReducer : LikeReducer<VideoPostEvent, VideoPostState> {
    override suspend fun execute(
        state: VideoPostState,
        event: VideoPostEvent,
        sync: Boolean
    ): Result<VideoPostState> {
        val resultState = when (event) {
            is VideoPostEvent.PostEvent -> state.copy(isPost = true)
            is VideoPostEvent.UnpostEvent -> state.copy(isPost = false)
        }

        // Nothing changes, for example when posting a video already posted, so success is returned
        // with no request and no bus event.
        if (resultState == state) {
            return Result.success(resultState)
        }

        // Without sync the new state is returned at once and the server is not contacted.
        if (!sync) {
            return Result.success(resultState)
        }

        val result = withContext(AppDispatchers.io()) {
            try {
                val body = JsonUtils.jsonObjectOf("videoID" to resultState.videoId)
                val queryMap = emptyMap<String, Any>()
                val headerMap = emptyMap<String, String>()
                try {
                    val http = NetworkManager.httpService
                    val call = http.postJson(
                        "/v3/api/multimodal/video/post_video",
                        queryMap.mapValues { it.value.toString() },
                        body,
                        headerMap,
                        null
                    )
                    val parser = NetworkManager.responseParser
                    val response = call.execute()
                    // Uses the success body, or else the error body's text, so a server error
                    // reply is still parsed into an ApiResult.
                    val json = response.body() ?: response.errorBody()?.string()
                    val status = parser.getObject<ApiResult<Any?>>(
                        json, object : TypeToken<ApiResult<Any?>>() {}.type
                    )
                    if (!status.isSuccess()) {
                        NetworkManager.config.reportError(
                            "/v3/api/multimodal/video/post_video",
                            status?.error?.message ?: "",
                            null
                        )
                    }
                    status
                } catch (e: Exception) {
                    e.printStackTrace()
                    NetworkManager.handleError(
                        e,
                        "/v3/api/multimodal/video/post_video",
                        null
                    )
                    // Error result for a request that failed on the client side
                    val status = ApiResult<Any?>(ApiError(-9528), null)
                    status.exception = e
                    status
                }
            } catch (e: Exception) {
                // Reached when building the body, or the inner error handling itself, throws; the
                // null leads to the generic request error below.
                null
            }
        }
        if (result != null) {
            return if (result.isSuccess()) {
                EventBus.getDefault().post(PostStateChanged(resultState.videoId));
                Result.success(resultState)
            } else {
                // A failed reply, including the client-side error result built above, surfaces its
                // error message as the failure.
                Result.failure(Exception(result.error?.message))
            }
        }
        return Result.failure(Exception("request error"))
    }
}
