package app.bean

/** One cursor page of videos, with whether there are more after and before it. */
data class VideoPage(
    val items: List<VideoItem>? = null,
    val hasMore: Boolean = false,
    val hasBefore: Boolean = false,
)
