package app.video.more

/** A template card to pop up: its video, where the link came from, and the ids to insert into the feed. */
data class VideoMoreInfo(
    val videoId: String,
    val source: String? = null,
    val insertIds: List<String>? = null,
)
