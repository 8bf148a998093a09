package playback

import com.pelneren.moss.mmplayer.widget.PlayerView

/** A list cell or page that holds a player view, which a list's autoplay plays its video in. */
interface PlayerHost {
    val playerView: PlayerView
}
