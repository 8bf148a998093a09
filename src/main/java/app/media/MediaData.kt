package app.media

/** A piece of audio the short-audio player plays, by its address. */
data class MediaData(val url: String)

/** Where a played piece of audio is: loading, started, or stopped. */
enum class PlayState { LOADING, START, STOP }
