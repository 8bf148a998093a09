package app.like

import app.bean.VideoItem
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo

/**
 * Builds the like state of this item, as [app.favorite.createVideoFavoriteState] does the favorite
 * state; without video info the id is empty and it is not liked.
 */
fun VideoItem.createVideoLikeState(): ModelUpdate<VideoLikeState> {
    val state = VideoLikeState(
        videoId = videoInfo?.videoId ?: "",
        isLiked = videoInfo?.liked ?: false,
        likeCount = videoInfo?.likeCount ?: 0L,
        creatorId = agentInfo?.userId
    )
    return ModelUpdate(state, StateUpdateInfo(state, false, false), "VideoLikeState")
}
