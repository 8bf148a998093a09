package player

import videoplayer.VideoPlayer

/** How a controller plays a model: start at once, keep the screen on, loop, and how the video fills its view. */
data class PlayConfig(
    val autoPlay: Boolean = true,
    val needKeepActive: Boolean = false,
    val contentScale: VideoPlayer.ScaleType = VideoPlayer.ScaleType.CENTER,
    val loop: Boolean = false,
)
