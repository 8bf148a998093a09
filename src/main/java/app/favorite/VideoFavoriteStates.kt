package app.favorite

import app.bean.VideoItem
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo

/**
 * Builds the favorite state of this item; without video info the id is empty and it is not favored.
 */
fun VideoItem.createVideoFavoriteState(): ModelUpdate<VideoFavoriteState> {
    val state = VideoFavoriteState(
        videoId = videoInfo?.videoId ?: "",
        isFavorite = videoInfo?.favored ?: false,
        favoriteCount = 0L
    )
    // The same state instance serves as the model and inside the update info, tagged
    // "VideoFavoriteState".
    return ModelUpdate(
        state,
        StateUpdateInfo(state, false, false),
        "VideoFavoriteState"
    )
}
