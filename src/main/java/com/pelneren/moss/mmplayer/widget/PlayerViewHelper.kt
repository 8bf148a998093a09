/*
 * One player is made lazily and kept across play calls, and each call replaces the model and
 * listener it reports to and rebinds the view. An observer on the owner pauses the player on pause
 * and releases it on destroy. The inner state listener copies buffering, duration, position jumps
 * and play state into the current model, and passes completion and errors on.
 */
package com.pelneren.moss.mmplayer.widget

import androidx.annotation.OptIn
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import media.VideoModel
import player.PlayConfig
import player.PlayerModel
import player.PlayerState
import player.PlayerViewConfig
import player.media.ExoVideoPlayer
import player.media.VideoCacheManager
import listener.PlaybackListener
import videoplayer.VideoPlayer
import videoplayer.VideoStateListener

/**
 * Plays a [PlayerModel] in a [PlayerView] for as long as [owner] lives: one player, made on the
 * first [play], renders into the view's surface; the model follows its state (play state, buffering,
 * duration), the view's taps and seeks drive it, and the owner's pause pauses it and its destruction
 * releases it.
 */
@OptIn(UnstableApi::class)
class PlayerViewHelper(private val owner: LifecycleOwner) {

    /**
     * Null before the first play and again after the owner is destroyed; a play after that builds
     * a fresh one.
     */
    var player: VideoPlayer? = null
        private set
    private var model: PlayerModel? = null
    private var listener: PlaybackListener? = null

    private val controls = object : PlayerView.PlayerListener {
        /** [playing] is whether the video played when the view was tapped: a tap toggles it. */
        override fun onPlayingChanged(playing: Boolean) {
            if (playing) player?.pause() else player?.play()
        }

        override fun onSeekFinished(progress: Int) {
            player?.seekTo(progress.toLong())
        }
    }

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                player?.pause()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                player?.release()
                player = null
            }
        })
    }

    fun play(model: PlayerModel, view: PlayerView, config: PlayConfig, viewConfig: PlayerViewConfig, listener: PlaybackListener? = null) {
        // Only the first call builds the player and attaches its state listener; later calls reuse
        // both and only rebind.
        val player = player ?: ExoVideoPlayer(view.surfaceContext, VideoCacheManager.config).also {
            it.setStateListener(StateListener())
            this.player = it
        }
        this.model = model
        this.listener = listener
        view.bind(model, viewConfig)
        view.addListener(controls)
        // A surface view takes precedence; the texture view is used only when the view has no
        // surface view.
        view.surfaceView?.let { player.setSurfaceView(it) } ?: view.textureView?.let { player.setTextureView(it) }
        view.textureView?.keepScreenOn = config.needKeepActive
        player.setScaleType(config.contentScale)
        player.setLooping(config.loop)
        player.setMediaModel(model.cacheKey())
        player.prepare()
        // With autoPlay false the media is prepared but stays paused until a tap starts it.
        player.setPlayWhenReady(config.autoPlay)
    }

    private inner class StateListener : VideoStateListener {
        override fun onPlaybackState(state: VideoPlayer.PlaybackState) {
            // Recomputed on every state, so leaving Buffering clears the flag.
            model?.isBuffering?.value = state == VideoPlayer.PlaybackState.Buffering
            when (state) {
                // Duration is read once the player is Ready; a null player or duration gives 0.
                VideoPlayer.PlaybackState.Ready -> model?.duration?.value = player?.getDuration()?.toInt() ?: 0
                VideoPlayer.PlaybackState.End -> {
                    // At the end the model shows paused first, then the listener hears of
                    // completion.
                    model?.playState?.value = PlayerState.PAUSED
                    listener?.onCompleted()
                }
                else -> Unit
            }
        }

        override fun onVideoReady(model: VideoModel) = Unit

        override fun onError(message: String) {
            listener?.onError(message)
        }

        override fun onVideoSize(width: Int, height: Int) = Unit

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // Only discontinuities such as seeks update currentTime here; positionMs is truncated
            // to Int.
            model?.currentTime?.value = newPosition.positionMs.toInt()
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Play state follows playWhenReady rather than actual playback, so buffering still
            // counts as PLAYING.
            model?.playState?.value = if (playWhenReady) PlayerState.PLAYING else PlayerState.PAUSED
        }
    }
}
