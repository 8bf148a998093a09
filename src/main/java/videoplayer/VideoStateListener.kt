/*
 * The callbacks a VideoPlayer reports through setStateListener; the discontinuity and
 * play-when-ready ones pass media3's Player.PositionInfo values and integer reason codes straight
 * through.
 */
package videoplayer

import androidx.media3.common.Player
import media.VideoModel

/** A video player's state changes. */
interface VideoStateListener {
    fun onPlaybackState(state: VideoPlayer.PlaybackState)
    fun onVideoReady(model: VideoModel)
    fun onError(message: String)
    fun onVideoSize(width: Int, height: Int)
    fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int)
    fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int)
}
