package player

/** What a player model plays: the stream address, its cover and title, and the video's size. */
data class PlayInfo(
    val url: String,
    val thumbnailUrl: String = "",
    val title: String = "",
    val width: Int = 0,
    val height: Int = 0,
)
