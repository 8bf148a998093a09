/*
 * Reports a favorite-on or favorite-off tracking event after a favorite request succeeds, for both
 * single-item and list results, then passes the result on unchanged to the Interceptor2 defaults.
 * A failed result reports nothing, and canIntercept is left to the default.
 */
package app.handler

import app.favorite.FavoriteRequest
import app.favorite.VideoFavoriteState
import app.state.Interceptor2
import app.tracking.TrackingEvent
import com.pelneren.moss.common.util.ColorUtils
import kotlinx.coroutines.Deferred

object TrackingItemHandler : Interceptor2<VideoFavoriteState, FavoriteRequest> {

    override suspend fun canIntercept(nextItem: VideoFavoriteState?, action: FavoriteRequest): Deferred<Boolean>? {
        return super.canIntercept(nextItem, action)
    }

    override suspend fun interceptAll(nextItems: List<VideoFavoriteState>?, action: FavoriteRequest, result: Result<List<VideoFavoriteState>>): Deferred<Result<List<VideoFavoriteState>>>? {
        // On success, reports whether the first returned item is favorited
        if (result.isSuccess) {
            val videoFavoriteStates = result.getOrNull()
            if (videoFavoriteStates != null) {
                // Only a first item with isFavorite true reports FAVORITE_ON, and later items are
                // never checked. An empty list, like the null list below, reports FAVORITE_OFF.
                val firstOrNull = videoFavoriteStates.firstOrNull()
                if (firstOrNull != null && firstOrNull.isFavorite) {
                    ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_ON)
                } else {
                    ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_OFF)
                }
            } else {
                ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_OFF)
            }
        }
        // The event is already reported before the default hook runs, whatever that hook returns.
        return super.interceptAll(nextItems, action, result)
    }

    override suspend fun intercept(nextItem: VideoFavoriteState?, action: FavoriteRequest, result: Result<VideoFavoriteState>): Deferred<Result<VideoFavoriteState>>? {
        // On success, reports whether the returned item is favorited
        if (result.isSuccess) {
            val videoFavoriteState = result.getOrNull()
            // A successful result whose state is null counts as not favorited and reports
            // FAVORITE_OFF.
            if (videoFavoriteState != null && videoFavoriteState.isFavorite) {
                ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_ON)
            } else {
                ColorUtils.reportEvent(TrackingEvent.Type.FAVORITE_OFF)
            }
        }
        return super.intercept(nextItem, action, result)
    }
}
