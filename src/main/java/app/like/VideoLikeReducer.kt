/*
 * Applies a like or unlike to a video's state optimistically, then posts it to the server on the
 * IO dispatcher unless nothing changed or no request is wanted. The new state comes back only when
 * the server reports success, which also posts a VideoLikeEvent on the default EventBus and tracks
 * a like_click event; every other outcome is a Result.failure.
 */
package app.like

import app.analytics.Event
import app.common.util.JsonUtils
import app.state.LikeReducer
import api.ApiError
import network.result.ApiResult
import coroutine.AppDispatchers
import app.video.event.VideoLikeEvent
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import com.google.gson.reflect.TypeToken

class VideoLikeReducer : LikeReducer<LikeAction, VideoLikeState> {
    override suspend fun execute(
        state: VideoLikeState,
        action: LikeAction,
        shouldRequest: Boolean
    ): Result<VideoLikeState> {
        // Example: liked false with count 5 becomes liked true with count 6 on Like; an Unlike
        // from count 0 stays at 0 instead of going negative.
        val nextState = when (action) {
            is LikeAction.Like -> {
                state.copy(isLiked = true, likeCount = state.likeCount + 1)
            }

            is LikeAction.Unlike -> {
                state.copy(
                    isLiked = false,
                    likeCount = (state.likeCount - 1).coerceAtLeast(0)
                )
            }
        }

        // Like always changes the count, so only an Unlike on a state that is already unliked with
        // count 0 yields an equal state, and such calls skip the network.
        if (nextState == state) {
            return Result.success(nextState)
        }


        // Local-only update: the new state is returned without contacting the server.
        if (!shouldRequest) {
            return Result.success(nextState)
        }

        val dispatcher = AppDispatchers.io()
        val apiResult = withContext(dispatcher) {
            try {
                val newRequestParams = emptyMap<String, Any>()

                // The body sends type 1 for Like and 0 for Unlike; params and headers stay empty.
                val newRequestData = JsonUtils.jsonObjectOf(
                    "videoID" to nextState.videoId,
                    "type" to if (action is LikeAction.Like) 1 else 0
                )

                val newRequestHeaders: Map<String, String> = emptyMap()

                val result = try {
                    val jsonConverterFactory = NetworkManager.httpService
                    val call = jsonConverterFactory.postJson(
                        "/v3/api/multimodal/video/like",
                        newRequestParams.mapValues { it.value.toString() },
                        newRequestData,
                        newRequestHeaders,
                        null
                    )
                    // The call runs synchronously on this IO thread, and the body, or the error
                    // body text when there is none, is parsed as ApiResult.
                    val responseResult = call.execute()
                    val response = responseResult
                    val jsonData = response.body() ?: response.errorBody()?.string()
                    val resultType = object : TypeToken<ApiResult<Any>>() {}.type
                    val apiResult = NetworkManager.responseParser.getObject<ApiResult<Any>>(jsonData, resultType)

                    // Server-side failures are reported here but still returned, so the check
                    // below turns them into a failure.
                    if (!apiResult.isSuccess) {
                        NetworkManager.config.reportError(
                            "/v3/api/multimodal/video/like",
                            apiResult.error?.message ?: "",
                            null
                        )
                    }
                    apiResult
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Transport or parsing exceptions are turned into an ApiResult with
                    // ApiError(-9528) and the caught exception attached.
                    NetworkManager.handleError(
                        e,
                        "/v3/api/multimodal/video/like",
                        null
                    )
                    ApiResult<Any>(
                        ApiError(-9528),
                        null
                    ).also { it.exception = e }
                }
                result
            } catch (e: Exception) {
                null
            }
        }

        if (apiResult == null) {
            return Result.failure(Exception("request error"))
        }

        // On success the event and the tracking fire before returning; is_like is 1 when the new
        // state is liked and 2 otherwise.
        return if (apiResult?.isSuccess == true) {
            org.greenrobot.eventbus.EventBus.getDefault().post(VideoLikeEvent(nextState.videoId, action is LikeAction.Like))
            Event(
                "like_click",
                mapOf("is_like" to if (nextState.isLiked) 1 else 2)
            ).trackPage(action.eventHost)
            return Result.success(nextState)
        } else {
            Result.failure(Exception(apiResult?.error?.message))
        }
    }
}
