package player

/** How a player view shows its video, and the page it is shown on (for the player's logs). */
data class PlayerViewConfig(
    val allowPassThrough: Boolean = false,
    val aspectRatio: Float = 0f,
    val enableAspectRatio: Boolean = false,
    val pageName: String = "",
    val fromPageName: String = "",
)
