/*
 * Intercepts favorite requests over VideoFavoriteState items, and decides whether to step in by
 * running the request context's login check. Its result hooks for single items and lists pass
 * straight through to the Interceptor2 defaults.
 */
package app.handler

import app.favorite.FavoriteRequest
import app.favorite.VideoFavoriteState
import app.state.Interceptor2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object DialogItemHandler : Interceptor2<VideoFavoriteState, FavoriteRequest> {

    override suspend fun canIntercept(nextItem: VideoFavoriteState?, action: FavoriteRequest): Deferred<Boolean>? {
        val deferred = CompletableDeferred<Boolean>()

        // The deferred completes with the inverse of the login callback's flag
        val flag: (Boolean) -> Unit = {
            if (it) {
                deferred.complete(false)
            } else {
                deferred.complete(true)
            }
        }
        // The answer comes only when checkLogin calls the callback, so the returned deferred may
        // still be incomplete here. A caller that awaits it stays suspended until the callback
        // runs.
        action.context.checkLogin(null, null, flag)
        return deferred
    }

    override suspend fun interceptAll(nextItems: List<VideoFavoriteState>?, action: FavoriteRequest, result: Result<List<VideoFavoriteState>>): Deferred<Result<List<VideoFavoriteState>>>? {
        return super.interceptAll(nextItems, action, result)
    }

    override suspend fun intercept(nextItem: VideoFavoriteState?, action: FavoriteRequest, result: Result<VideoFavoriteState>): Deferred<Result<VideoFavoriteState>>? {
        return super.intercept(nextItem, action, result)
    }
}
