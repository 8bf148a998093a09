/*
 * Wraps a Media3 ExoPlayer behind the VideoPlayer interface and turns a VideoModel into one media
 * source, or a merged source of two URIs, read through VideoCacheManager's cache-backed data
 * source factory. Callers set the model, attach a SurfaceView or TextureView, then call prepare
 * and play; setMediaModel does not prepare by itself. Playback state, errors, size changes and
 * discontinuities reach a VideoStateListener through PlayerListenerAdapter. Selected analytics
 * events are timed from the latest load start and sent to a VideoEventListener. The stored model
 * is shared with the adapter, and mute and restoreVolume share one saved-volume slot.
 */
package player.media

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import videoplayer.VideoPlayer
import videolog.PlayerLogger
import videoplayer.VideoEventListener
import videoplayer.VideoStateListener
import video.preload.CacheRegistry
import media.VideoModel

/**
 * useDualSource is fixed at construction and decides whether setMediaModel may merge a secondary
 * URI and request audio focus.
 */
@UnstableApi
class ExoVideoPlayer(
    val context: Context,
    val config: PlayerLogger,
    private val useDualSource: Boolean = false
) : VideoPlayer {


    /**
     * Assigned once in init and never replaced, so nothing in this class brings the player back
     * after release().
     */
    private val player: ExoPlayer

    /**
     * -1 means no volume is saved; mute() fills it with the pre-mute volume and restoreVolume()
     * puts that back and resets it to -1.
     */
    private var savedVolume = -1F

    /**
     * In Media3's parameter order: keep at least 3 s buffered and at most 50 s, start playback
     * once 1 s is buffered, and resume after a rebuffer once 2 s is buffered. This must stay
     * declared above init, because property initializers run in source order and init reads it.
     */
    var loadControl: DefaultLoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(3_000, 50_000, 1_000, 2_000)
        .build()

    init {
        // Decoder fallback lets the renderer try another decoder when the first one fails to
        // initialize.
        player = ExoPlayer.Builder(context, DefaultRenderersFactory(context).apply { setEnableDecoderFallback(true) })
            .apply { setLoadControl(loadControl) }
            .build()
    }

    private var model: VideoModel? = null

    override fun setMediaModel(model: VideoModel) {
        // Kept so PlayerListenerAdapter can pass the current model to onVideoReady.
        this.model = model
        // Reads VideoCacheManager's lateinit factory, so VideoCacheManager.initialize must run
        // first or this throws. DefaultDataSource.Factory uses the cache factory for network URIs
        // and handles local schemes itself.
        val mediaSourceFactory =
            DefaultDataSource.Factory(context, VideoCacheManager.cacheDataSourceFactory)
        if (!useDualSource) {
            val firstSource = mediaSourceFactory.buildMediaSource(model.videoUri)
            player.setMediaSource(firstSource)
        } else {

            // Only dual-source mode sets audio attributes; passing true lets the player manage
            // audio focus for playback.
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true
            )
            val firstSource = mediaSourceFactory.buildMediaSource(model.videoUri)
            // With a secondaryUri both sources are combined with MergingMediaSource and set as one; without it
            // only videoUri plays, as in single-source mode.
            model.secondaryUri?.let { secondUrl ->
                val secondSource = mediaSourceFactory.buildMediaSource(secondUrl)
                // MergingMediaSource plays both sources together and exposes the tracks of both,
                // for example a video-only stream with a separate audio stream.
                player.setMediaSource(MergingMediaSource(firstSource, secondSource))
            } ?: run {
                player.setMediaSource(firstSource)
            }
        }
        // Runs after the source is set in every branch.
        CacheRegistry.onModelSet(model)
    }

    override fun setPlayWhenReady(isPlaying: Boolean) {
        // Playback starts only once the player is prepared and ready; this does not prepare it.
        player.playWhenReady = isPlaying
    }

    override fun setScaleType(scaleType: VideoPlayer.ScaleType) {

        when (scaleType) {
            VideoPlayer.ScaleType.CENTER -> {
                player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            }

            VideoPlayer.ScaleType.CENTER_CROP -> {
                player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            }

        }

    }

    override fun pause() {
        player.pause()
    }

    override fun setStateListener(listener: VideoStateListener) {
        // Each call adds another adapter and none is removed, so two calls deliver every callback
        // twice.
        player.addListener(PlayerListenerAdapter(listener, this))
    }

    override fun play() {
        player.play()
    }

    override fun prepare() {
        // Needed after setMediaModel, and again after stop(), before the player leaves the idle
        // state.
        player.prepare()
    }

    override fun stop() {
        player.stop()
    }

    override fun seekTo(position: Long) {
        player.seekTo(position)
    }

    override fun isReady(): Boolean {
        // True in the ready state even while paused; use isPlaying for actual playback.
        return player.playbackState == Player.STATE_READY
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun getPosition(): Long {
        return player.currentPosition
    }

    override fun getDuration(): Long {
        // Returns C.TIME_UNSET while the duration is not known.
        return player.duration
    }

    override fun getPlaybackState(): VideoPlayer.PlaybackState {
        // Any state outside 1 to 4 is reported as Idle.
        return when (player.playbackState) {
            1 -> VideoPlayer.PlaybackState.Idle
            2 -> VideoPlayer.PlaybackState.Buffering
            3 -> VideoPlayer.PlaybackState.Ready
            4 -> VideoPlayer.PlaybackState.End
            else -> VideoPlayer.PlaybackState.Idle

        }

    }

    override fun setMuted(mute: Boolean) {
        // Writes 0 or 1 directly and leaves savedVolume alone, so restoreVolume after
        // setMuted(true) changes nothing unless mute() was also called.
        if (mute) {
            player.volume = 0f
        } else {

            player.volume = 1f
        }
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        player.setVideoSurfaceView(surfaceView)
    }

    override fun clearSurfaceView(surfaceView: SurfaceView) {
        player.clearVideoSurfaceView(surfaceView)
    }

    override fun setTextureViewSurface(textureView: TextureView) {
        player.setVideoTextureView(textureView)
    }

    override fun getVideoSize(): Pair<Int, Int> {
        // Media3 reports 0 by 0 until the first video size is known.
        return Pair(player.videoSize.width, player.videoSize.height)
    }

    /**
     * Same call as setTextureViewSurface; the two methods behave the same.
     */
    override fun setTextureView(textureView: TextureView) {
        player.setVideoTextureView(textureView)
    }

    override fun setLooping(setPlayLooping: Boolean) {
        // REPEAT_MODE_ONE repeats the current item without end; off plays it once.
        player.repeatMode = if (setPlayLooping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    override fun release() {
        // No method here rebuilds the player, so this instance must not be used after release.
        player.release()
    }

    override fun setEventListener(listener: VideoEventListener) {
        // Each call attaches another analytics listener; earlier ones keep firing.
        player.addAnalyticsListener(object : AnalyticsListener {
            // Until a load-start event arrives, durations are measured from when this listener was
            // created.
            var mPlayStartTime: Long = SystemClock.elapsedRealtime()

            @SuppressLint("SwitchIntDef")
            override fun onEvents(
                exoPlayer: Player,
                events: AnalyticsListener.Events
            ) {
                // The first pass only logs every event with its realtime and playback position;
                // the second pass dispatches.
                val count = events.size()
                if (count > 0) {
                    for (i in 0 until count) {
                        val eventTime = events.getEventTime(events.get(i))
                        this@ExoVideoPlayer.config.log(Log.DEBUG, "MMPlayer", "onEvents flag:${events.get(i)} ${eventTime.realtimeMs} ${eventTime.eventPlaybackPositionMs}")
                    }
                }
                val mediaItem = player.currentMediaItem
                // The last path segment of the current item's URI serves as the id, and it is null
                // when there is no current item.
                val videoId = mediaItem?.localConfiguration?.uri?.lastPathSegment
                if (events.size() > 0) {
                    for (i in 0 until events.size()) {
                        when (events.get(i)) {
                            1000 -> {
                                // Resets the timer on the event the log labels EVENT_LOAD_STARTED,
                                // so every later duration is relative to the latest load.
                                mPlayStartTime = SystemClock.elapsedRealtime()
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_LOAD_STARTED")
                                listener.onEvent(this@ExoVideoPlayer, VideoEventListener.Event(VideoEventListener.LOAD_STARTED))
                            }
                            1028 -> {
                                // Example: load started at 10_000 ms of elapsed realtime and this
                                // event at 10_450 ms gives a duration of 450.
                                val duration = SystemClock.elapsedRealtime() - mPlayStartTime
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_PLAYER_RELEASED")
                                listener.onEvent(this@ExoVideoPlayer, VideoEventListener.Event(VideoEventListener.PLAYER_RELEASED, duration))
                            }
                            26 -> {
                                val duration = SystemClock.elapsedRealtime() - mPlayStartTime
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_RENDERED_FIRST_FRAME duration:$duration")
                                listener.onEvent(this@ExoVideoPlayer, VideoEventListener.Event(VideoEventListener.RENDERED_FIRST_FRAME, duration))
                            }
                            1008 -> {
                                val duration = SystemClock.elapsedRealtime() - mPlayStartTime
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_AUDIO_DECODER_INITIALIZED duration:$duration")
                                listener.onEvent(this@ExoVideoPlayer, VideoEventListener.Event(VideoEventListener.AUDIO_DECODER_INITIALIZED, duration))
                            }
                            1016 -> {
                                val duration = SystemClock.elapsedRealtime() - mPlayStartTime
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_VIDEO_DECODER_INITIALIZED duration:$duration")
                                listener.onEvent(this@ExoVideoPlayer, VideoEventListener.Event(VideoEventListener.VIDEO_DECODER_INITIALIZED, duration))
                            }
                            // This event is only logged and is not forwarded to the listener.
                            1015 -> {
                                val duration = SystemClock.elapsedRealtime() - mPlayStartTime
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_VIDEO_ENABLED duration:$duration")
                            }
                        }
                    }
                }
            }

        })
    }


    /**
     * Any scheme starting with "http" (http and https) goes through ProgressiveMediaSource; every other URI,
     * including one with no scheme, goes through DefaultMediaSourceFactory.
     */
    private fun DataSource.Factory.buildMediaSource(uri: Uri): MediaSource {
        return when {
            // Only this branch reads through the cache-backed factory;
            // DefaultMediaSourceFactory(context) creates its own data sources.
            uri.scheme?.startsWith("http") == true -> ProgressiveMediaSource.Factory(this).createMediaSource(MediaItem.fromUri(uri))
            else -> DefaultMediaSourceFactory(context).createMediaSource(MediaItem.fromUri(uri))
        }
    }

    /**
     * It is a nested class, not an inner one, so it takes the owning ExoVideoPlayer to reach its
     * private player and model.
     */
    class PlayerListenerAdapter(
        private val listener: VideoStateListener,
        private val player: ExoVideoPlayer
    ) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> listener.onPlaybackState(VideoPlayer.PlaybackState.Idle)
                Player.STATE_BUFFERING -> listener.onPlaybackState(VideoPlayer.PlaybackState.Buffering)
                Player.STATE_READY -> listener.onPlaybackState(VideoPlayer.PlaybackState.Ready)
                Player.STATE_ENDED -> listener.onPlaybackState(VideoPlayer.PlaybackState.End)
            }
            val mediaItem = player.player.currentMediaItem
            val videoId = mediaItem?.localConfiguration?.uri?.lastPathSegment
            player.config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onPlaybackStateChanged $playbackState")
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // onVideoReady fires only for transition reason 0, and only once a model has been set.
            if (reason == 0) {
                player.model?.let { listener.onVideoReady(it) }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The listener receives only the string form of the exception.
            listener.onError(error.toString())
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            listener.onVideoSize(videoSize.width, videoSize.height)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            listener.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            listener.onPlayWhenReadyChanged(playWhenReady, reason)
        }
    }

    override fun mute() {
        // Example: at volume 0.6, mute saves 0.6 and restoreVolume sets 0.6 again. Calling mute
        // twice before restoring saves 0 the second time.
        savedVolume = player.volume
        player.volume = 0f
    }

    override fun restoreVolume() {
        if (savedVolume != -1F) {
            player.volume = savedVolume
            savedVolume = -1F
        }
    }
}
