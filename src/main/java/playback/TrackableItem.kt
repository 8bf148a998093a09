package playback

import player.PlayerModel

/** A list item that carries a video for the player. */
interface TrackableItem {
    val playerModel: PlayerModel
}
