package app.feed.agent

import app.paging.EmptyState
import videofeed.VideoFeedConfig

/** The empty state a video feed shows when a load brings no videos. */
object VideoFeedEmptyStates {
    /** Pressing the button loads the feed again. */
    fun create(model: VideoFeedModel, config: VideoFeedConfig): EmptyState =
        EmptyState(onClick = { model.refreshData(true) })
}
