/*
 * Applies a favorite or unfavorite request to one video's state or to a list of them, computing
 * the new flag and count locally first. When syncRemote is true, the change is posted as JSON on a
 * background dispatcher, and the parsed ApiResult decides the outcome. Only a successful result
 * leads the reducer to post a VideoFavoriteEvent on the default EventBus and track an analytics
 * event. Otherwise it returns a failure carrying the server message or "request error". On success
 * the returned state is the locally computed one, never read back from the response.
 */
package app.favorite

import app.analytics.Event
import app.common.util.JsonUtils.jsonObjectOf
import app.state.LikeReducer
import events.VideoFavoriteEvent
import com.google.gson.reflect.TypeToken
import coroutine.backgroundDispatcher
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import api.ApiError
import network.result.ApiResult
import network.result.errorMessage
import network.result.isSuccess

class VideoFavoriteReducer : LikeReducer<FavoriteRequest, VideoFavoriteState> {

    override suspend fun execute(
        state: VideoFavoriteState,
        action: FavoriteRequest,
        syncRemote: Boolean
    ): Result<VideoFavoriteState> {
        // FetchRequest sets the flag and adds one to the count only if it was unset; RefreshRequest
        // clears it and subtracts one only if it was set, never going below zero.
        val newState = when (action) {
            is FavoriteRequest.FetchRequest -> {
                state.copy(
                    isFavorite = true,
                    favoriteCount = (state.favoriteCount + if (state.isFavorite) 0 else 1).toLong()
                )
            }

            is FavoriteRequest.RefreshRequest -> {
                state.copy(
                    isFavorite = false,
                    favoriteCount = (state.favoriteCount - if (!state.isFavorite) 0 else 1).coerceAtLeast(0).toLong()
                )
            }
        }

        // A request that does not flip the flag gives an equal state, e.g. a RefreshRequest on
        // (false, 0), so no request is sent.
        if (newState == state) {
            return Result.success(newState)
        }

        // Local-only changes skip the request, the EventBus event and the analytics tracking.
        if (!syncRemote) {
            return Result.success(newState)
        }

        // The outer try turns an exception from building the body into a null response, which the
        // check below reports as "request error".
        val response = withContext(backgroundDispatcher()) {
            try {
                val body = jsonObjectOf(
                    "videoID" to newState.videoId,
                    "type" to if (action is FavoriteRequest.FetchRequest) 1 else 0
                )
                try {
                    val call = NetworkManager.httpService.postJson(
                        "/v2/api/multimodal/video/bookmark",
                        emptyMap<String, Any>().mapValues { it.value.toString() },
                        body,
                        emptyMap<String, String>(),
                        null
                    )
                    val parser = NetworkManager.responseParser
                    val httpResponse = call.execute()
                    // A null body, as for a non-2xx reply, falls back to the raw error body so a
                    // server error payload can still be parsed.
                    val json = httpResponse.body() ?: httpResponse.errorBody()?.string()
                    val result = parser.getObject(json, object : TypeToken<ApiResult<Any>>() {}.type) as ApiResult<Any>
                    // A failing result is only reported here; it is still returned so the check
                    // after withContext decides the outcome.
                    if (!result.isSuccess()) {
                        NetworkManager.config.reportError(
                            "/v2/api/multimodal/video/bookmark",
                            result.error?.message ?: "",
                            null
                        )
                    }
                    result
                } catch (throwable: Exception) {
                    throwable.printStackTrace()
                    NetworkManager.handleError(
                        throwable,
                        "/v2/api/multimodal/video/bookmark",
                        null
                    )
                    // 请求异常时返回的本地错误码
                    ApiResult<Any>(ApiError(-9528), null).apply {
                        exception = throwable
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

        // A null response or an unsuccessful result yields Result.failure and skips the event and
        // tracking.
        return if (response?.isSuccess() == true) {
            val shouldEmitFavorite = action is FavoriteRequest.FetchRequest
            EventBus.getDefault().post(VideoFavoriteEvent(newState.videoId, shouldEmitFavorite))
            Event(
                name = "favourite_click",
                params = mapOf(
                    "clk_type" to if (!newState.isFavorite) 2 else 1,
                )
            ).trackPage(action.pageInfo)
            Result.success(newState)
        } else {
            Result.failure(Exception(if (response != null) response.errorMessage() else "request error"))
        }
    }

    /**
     * Unlike execute, nothing skips the request when no state changes, and an empty list still
     * sends a request with an empty videoIDs list.
     */
    override suspend fun executeBatch(
        states: List<VideoFavoriteState>,
        action: FavoriteRequest,
        syncRemote: Boolean,
    ): Result<List<VideoFavoriteState>> {
        val isAdding = action is FavoriteRequest.FetchRequest
        val ids = states.map { it.videoId }
        // Same rule per item as execute, e.g. RefreshRequest on [(a, true, 5), (b, false, 0)]
        // gives [(a, false, 4), (b, false, 0)].
        val newStates = states.map { state ->
            when {
                isAdding -> state.copy(
                    isFavorite = true,
                    favoriteCount = state.favoriteCount + if (state.isFavorite) 0 else 1,
                )

                else -> state.copy(
                    isFavorite = false,
                    favoriteCount = (state.favoriteCount - if (!state.isFavorite) 0 else 1)
                        .coerceAtLeast(0),
                )
            }
        }

        // The local states are returned without a request, a change event or tracking when
        // syncRemote is false.
        if (!syncRemote) {
            return Result.success(newStates)
        }

        val resp = withContext(backgroundDispatcher()) {
            // The body is built outside the try, so an exception here leaves executeBatch as a
            // thrown exception rather than a failure result.
            val body = jsonObjectOf(
                "type" to if (action is FavoriteRequest.FetchRequest) 1 else 0,
                "videoIDs" to ids
            )
            try {
                val call = NetworkManager.httpService.postJson(
                    "/v2/api/multimodal/video/batch_bookmark",
                    emptyMap<String, Any>().mapValues { it.value.toString() },
                    body,
                    emptyMap<String, String>(),
                    null
                )
                val parser = NetworkManager.responseParser
                val httpResponse = call.execute()
                val json = httpResponse.body() ?: httpResponse.errorBody()?.string()
                val result = parser.getObject(json, object : TypeToken<ApiResult<Any>>() {}.type) as ApiResult<Any>
                if (!result.isSuccess()) {
                    NetworkManager.config.reportError(
                        "/v2/api/multimodal/video/batch_bookmark",
                        result.error?.message ?: "",
                        null
                    )
                }
                result
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v2/api/multimodal/video/batch_bookmark", null)
                // 请求异常时返回的本地错误码
                ApiResult<Any>(ApiError(-9528), null).apply {
                    exception = e
                }
            }
        }
        return if (resp?.isSuccess() == true) {
            // One event per id is posted, including ids whose state did not change.
            ids.forEach {
                EventBus.getDefault().post(VideoFavoriteEvent(it, action is FavoriteRequest.FetchRequest))
            }
            Event(
                name = if (action is FavoriteRequest.FetchRequest) "selection_favourite_click" else "selection_cancel_favourite_click",
                params = mapOf(
                    "entity_id_list" to ids.joinToString(separator = ",")
                ),
            ).trackPage(action.pageInfo)
            Result.success(newStates)
        } else {
            Result.failure(Exception(if (resp != null) resp.errorMessage() else "request error"))
        }
    }
}
