package player.media

import L7.Q_2
import L7.b0_2
import L7.i0_2
import L7.p_2
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView
import b8.D_2
import b8.r_2
import d7.B_2
import d7.O1
import d7.S1_2
import d7.e1_2
import d7.u_2
import d7.w_2
import e7.b_2
import f7.e_2
import g8.C_2
import sk.VideoPlayer
import tk.PlayerLogger
import wk.VideoEventListener
import wk.VideoStateListener
import xk.CacheRegistry
import yk.VideoModel

/**
 * VideoCacheManager.initialize must have run before setMediaModel, which reads its data-source
 * factory.
 */
class ExoVideoPlayer(
    val context: Context,
    val config: PlayerLogger,
    private val useDualSource: Boolean = false
) : VideoPlayer {


    private val player: B_2

    /**
     * -1 means no volume is saved; mute stores the current volume here and restoreVolume puts it
     * back.
     */
    private var savedVolume = -1F

    /**
     * Declared above init so it is already set when the player is built; initializers and init
     * blocks run in source order.
     */
    var loadControl: u_2 = u_2.a_2()
        .d(3_000, 50_000, 1_000, 2_000)
        .a()

    init {
        player = B_2.c_2(context, w_2(context).apply { q(true) })
            .apply { d0(loadControl) }
            .w()
    }

    private var model: VideoModel? = null

    override fun setMediaModel(model: VideoModel) {
        this.model = model
        val mediaSourceFactory =
            D_2.a_2(context, VideoCacheManager.cacheDataSourceFactory)
        if (!useDualSource) {
            val firstSource = mediaSourceFactory.buildMediaSource(model.videoUri)
            player.p1(firstSource)
        } else {

            player.I(
                e_2.e_3()
                    .c(2)
                    .f(1)
                    .a(),
                true
            )
            val firstSource = mediaSourceFactory.buildMediaSource(model.videoUri)
            // With a secondaryUri both sources are combined with b0_2 and set as one; without it
            // only videoUri plays, as in single-source mode.
            model.secondaryUri?.let { secondUrl ->
                val secondSource = mediaSourceFactory.buildMediaSource(secondUrl)
                player.p1(b0_2(firstSource, secondSource))
            } ?: run {
                player.p1(firstSource)
            }
        }
        // The registry is told after the source is set, on every call in both modes.
        CacheRegistry.onModelSet(model)
    }

    override fun setPlayWhenReady(isPlaying: Boolean) {
        player.B(isPlaying)
    }

    override fun setScaleType(scaleType: VideoPlayer.ScaleType) {

        // CENTER passes 1 and CENTER_CROP passes 2 to the player.
        when (scaleType) {
            VideoPlayer.ScaleType.CENTER -> {
                player.k(1)
            }

            VideoPlayer.ScaleType.CENTER_CROP -> {
                player.k(2)
            }

        }

    }

    override fun pause() {
        player.pause()
    }

    override fun setStateListener(listener: VideoStateListener) {
        player.J1(PlayerListenerAdapter(listener, this))
    }

    override fun play() {
        player.f()
    }

    override fun prepare() {
        player.c()
    }

    override fun stop() {
        player.stop()
    }

    override fun seekTo(position: Long) {
        player.n(position)
    }

    override fun isReady(): Boolean {
        return player.q1()
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun getPosition(): Long {
        return player.getCurrentPosition()
    }

    override fun getDuration(): Long {
        return player.getDuration()
    }

    override fun getPlaybackState(): VideoPlayer.PlaybackState {
        // Codes 1 to 4 map in order to Idle, Buffering, Ready and End; any other code reads as
        // Idle.
        return when (player.e()) {
            1 -> VideoPlayer.PlaybackState.Idle
            2 -> VideoPlayer.PlaybackState.Buffering
            3 -> VideoPlayer.PlaybackState.Ready
            4 -> VideoPlayer.PlaybackState.End
            else -> VideoPlayer.PlaybackState.Idle

        }

    }

    override fun setMuted(mute: Boolean) {
        if (mute) {
            player.q(1)
        } else {

            player.q(0)
        }
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        player.z(surfaceView)
    }

    override fun clearSurfaceView(surfaceView: SurfaceView) {
        player.S(surfaceView)
    }

    override fun setTextureViewSurface(textureView: TextureView) {
        player.J(textureView)
    }

    override fun getVideoSize(): Pair<Int, Int> {
        return Pair(player.m().a, player.m().b)
    }

    override fun setTextureView(textureView: TextureView) {
        player.N(textureView)
    }

    override fun setLooping(setPlayLooping: Boolean) {
        player.y(setPlayLooping)
    }

    override fun release() {
        player.a()
    }

    override fun setEventListener(listener: VideoEventListener) {
        player.m1(object : b_2 {
            // Taken when the listener is attached and reset on each 1000 event, so every duration
            // below runs from the latest load start.
            var mPlayStartTime: Long = SystemClock.elapsedRealtime()

            @SuppressLint("SwitchIntDef")
            override fun i(
                exoPlayer: S1_2,
                events: b_2.c_2
            ) {
                // This first pass only logs every event flag; the second pass below dispatches.
                val count = events.e()
                if (count > 0) {
                    for (i in 0 until count) {
                        val eventTime = events.d(events.c(i))
                        this@ExoVideoPlayer.config.log(Log.DEBUG, "MMPlayer", "onEvents flag:${events.c(i)} ${eventTime.j} ${eventTime.e}")
                    }
                }
                val mediaItem = player.e0()
                val videoId = mediaItem?.c?.a?.lastPathSegment
                if (events.e() > 0) {
                    for (i in 0 until events.e()) {
                        // Codes are matched by number and the log text names each one; unlisted
                        // codes are ignored, and 1015 is logged but not forwarded.
                        when (events.c(i)) {
                            1000 -> {
                                mPlayStartTime = SystemClock.elapsedRealtime()
                                config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onEvents EVENT_LOAD_STARTED")
                                listener.onEvent(this@ExoVideoPlayer, VideoEventListener.Event(VideoEventListener.LOAD_STARTED))
                            }
                            1028 -> {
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
     * Any scheme starting with "http" (http and https) goes through i0_2; every other URI,
     * including one with no scheme, goes through p_2.
     */
    private fun r_2.a_2.buildMediaSource(uri: Uri): Q_2 {
        return when {
            uri.scheme?.startsWith("http") == true -> i0_2.b_2(this).b(e1_2.e(uri))!!
            else -> p_2(context).b(e1_2.e(uri))!!
        }
    }

    class PlayerListenerAdapter(
        private val listener: VideoStateListener,
        private val player: ExoVideoPlayer
    ) : S1_2.g_2 {
        /**
         * Unlisted states send no callback but are still logged.
         */
        override fun I(playbackState: Int) {
            when (playbackState) {
                1 -> listener.onPlaybackState(VideoPlayer.PlaybackState.Idle)
                2 -> listener.onPlaybackState(VideoPlayer.PlaybackState.Buffering)
                3 -> listener.onPlaybackState(VideoPlayer.PlaybackState.Ready)
                4 -> listener.onPlaybackState(VideoPlayer.PlaybackState.End)
            }
            val mediaItem = player.player.e0()
            val videoId = mediaItem?.c?.a?.lastPathSegment
            player.config.log(Log.DEBUG, "MMPlayer", "videoId: $videoId onPlaybackStateChanged $playbackState")
        }

        override fun V(mediaItem: e1_2?, reason: Int) {
            // Only reason 0 triggers onVideoReady, and only once a model has been set.
            if (reason == 0) {
                player.model?.let { listener.onVideoReady(it) }
            }
        }

        override fun W(error: O1) {
            listener.onError(error.toString())
        }

        override fun g(videoSize: C_2) {
            listener.onVideoSize(videoSize.a, videoSize.b)
        }

        override fun u(
            oldPosition: S1_2.k_2,
            newPosition: S1_2.k_2,
            reason: Int
        ) {
            listener.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }

        override fun y(playWhenReady: Boolean, reason: Int) {
            listener.onPlayWhenReadyChanged(playWhenReady, reason)
        }
    }

    override fun mute() {
        savedVolume = player.O()
        player.o(0f)
    }

    override fun restoreVolume() {
        // Acts only after mute; resetting to -1 makes a repeated call do nothing.
        if (savedVolume != -1F) {
            player.o(savedVolume)
            savedVolume = -1F
        }
    }
}
