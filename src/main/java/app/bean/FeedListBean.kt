package app.bean

/** One page of a video feed: its videos and whether the server has more after them. */
data class FeedListBean(
    val items: List<VideoItem>? = null,
    val hasMore: Boolean = false,
)
