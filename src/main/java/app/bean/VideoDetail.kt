package app.bean

/** The detail of one video, as the detail call answers it. */
data class VideoDetail(
    val video: VideoItem? = null,
)
