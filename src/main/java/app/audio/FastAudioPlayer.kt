/*
 * Plays one MediaData at a time from its URL on a single shared ExoPlayer, reporting loading,
 * start and stop to PlaybackListeners. play stops any current media, then prepareAndPlay stores
 * the media, reports loading and prepares with play-when-ready set. When the player becomes ready
 * while set to play, it requests audio focus and reports start. On end or error it abandons focus,
 * reports stop and clears the media. Lifecycle observers let owners pause, stop or resume
 * playback. startDeferred carries a start that was missed while paused over to the next lifecycle
 * resume.
 */
package app.audio

import app.media.MediaData
import app.media.PlayState
import app.AppContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pelneren.moss.common.util.lifecyclePlayerSafe
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import log.Logger

object FastAudioPlayer {

    /**
     * The empty default bodies let implementers override only the callbacks they need.
     */
    interface PlaybackListener {
        fun onStart(data: MediaData?) {}

        fun onLoading(data: MediaData?) {}

        /**
         * Every call in this object leaves isInterrupted false.
         */
        fun onStop(data: MediaData?, isInterrupted: Boolean) {}
    }

    /**
     * On destroy, removes both the listener and this observer, so neither outlives the owner.
     */
    class DestroyListenerObserver(
        private val listener: PlaybackListener,
        private val owner: LifecycleOwner,
    ) : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeListener(listener)
                owner.lifecycle.removeObserver(this)
            }
        }
    }

    /**
     * Here a pause is a full stop: focus is released, STOP is sent and currentMedia is cleared, so
     * nothing resumes later.
     */
    class PauseObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_PAUSE) {
                pauseFromLifecycle()
            }
        }
    }

    /**
     * Pauses in place and keeps the media, then plays again on resume.
     */
    class PauseResumeObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_PAUSE) {
                pausePlayer()
            } else if (event == Lifecycle.Event.ON_RESUME) {
                resumeFromLifecycle()
            }
        }
    }

    /**
     * Set by prepareAndPlay and cleared by stopPlayer after the STOP notification, so onStop still
     * receives the media that ended.
     */
    var currentMedia: MediaData? = null
        private set

    private val player: ExoPlayer = ExoPlayer.Builder(AppContext.context).build().apply {
        addListener(object : Player.Listener {
            // The argument is the state the player has just entered.
            override fun onPlaybackStateChanged(old: Int) {
                when (old) {
                    Player.STATE_IDLE -> {
                        Logger.info(TAG) { "STATE_IDLE data = $currentMedia" }
                    }

                    Player.STATE_BUFFERING -> {
                        Logger.info(TAG) { "STATE_BUFFERING data = $currentMedia" }
                    }

                    // Each time the player gets ready while set to play, focus is requested and
                    // onStart fires, which can happen more than once for the same media.
                    Player.STATE_READY -> {
                        Logger.info(TAG) { "STATE_READY data = $currentMedia" }
                        // Example: if the owner pauses during buffering, playWhenReady is false at
                        // READY, so startDeferred becomes true and resumeFromLifecycle delivers
                        // the start later.
                        startDeferred = !playWhenReady
                        if (playWhenReady) {
                            resumePlayer()
                        }
                    }

                    Player.STATE_ENDED -> {
                        Logger.info(TAG) {
                            "STATE_ENDED data = $currentMedia"
                        }
                        // Once ENDED, stopIfNotIdle skips the player, so focus is not abandoned
                        // and STOP is not sent again.
                        stopPlayer()
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Logger.info(TAG) {
                    "onPlayerError, data = $currentMedia, err = $error"
                }
                // After an error the player sits in IDLE, so a later lifecycle pause does not
                // repeat this stop.
                stopPlayer()
            }
        })
    }
    /**
     * Both factories are built on the first play. The media source factory reads
     * dataSourceFactory, which creates that one too.
     */
    private val mediaSourceFactoryLazy = lazy { createMediaSourceFactory() }
    private val dataSourceFactoryLazy = lazy { createDataSourceFactory() }
    private val mediaSourceFactory: ProgressiveMediaSource.Factory get() = mediaSourceFactoryLazy.value
    private val dataSourceFactory: DataSource.Factory get() = dataSourceFactoryLazy.value
    val audioSessionId: Int get() = player.audioSessionId
    val isPlaying: Boolean get() = player.isPlaying

    private val listeners = mutableListOf<PlaybackListener>()
    private const val TAG = "FastAudioPlayer"
    /**
     * True only while the player has reached READY without being set to play. It is cleared when
     * the missed start is delivered.
     */
    private var startDeferred = false

    fun LifecycleOwner.bindPauseLifecycle() {
        this.lifecycle.addObserver(PauseObserver())
    }
    fun LifecycleOwner.bindPauseResumeLifecycle() {
        this.lifecycle.addObserver(PauseResumeObserver())
    }


    /**
     * currentMedia is assigned before notifying, so onLoading receives the new media.
     */
    fun prepareAndPlay(data: MediaData): ExoPlayer {
        currentMedia = data
        notifyListeners(PlayState.LOADING)
        val source = mediaSourceFactory.createMediaSource(MediaItem.fromUri(data.url))
        player.setMediaSource(source)
        player.prepare()
        player.setPlayWhenReady(true)
        return player
    }


    /**
     * This only sets the player to play. Audio focus and onStart come from the READY callback or
     * from resumeFromLifecycle.
     */
    fun playNow() {
        player.play()
    }

    @Synchronized
    fun resumeFromLifecycle() {
        lifecyclePlayerSafe {
            playNow()
            // If the player is still buffering, play() already set playWhenReady, so the READY
            // callback reports the start instead.
            if (startDeferred && player.playbackState == Player.STATE_READY) {
                startDeferred = false
                resumePlayer()
            }
        }
    }

    /**
     * When already idle or ended, this skips the call so listeners get no second onStop and focus
     * is not abandoned again.
     */
    private fun stopIfNotIdle() {
        if (player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED) {
            player.stop()
            stopPlayer()
        }
    }

    @Synchronized
    fun pauseFromLifecycle() {
        lifecyclePlayerSafe {
            stopIfNotIdle()
        }
    }

    fun addListener(listener: PlaybackListener) {
        // Duplicate registrations are ignored.
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    fun LifecycleOwner.addListenerWithLifecycle(listener: PlaybackListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        // The observer removes this listener, and itself, when this owner is destroyed.
        this.lifecycle.addObserver(DestroyListenerObserver(listener, this))
    }

    fun removeListener(listener: PlaybackListener) {
        listeners.remove(listener)
    }

    private fun createDataSourceFactory(): DefaultDataSource.Factory {
        return DefaultDataSource.Factory(AppContext.context)
    }

    private fun createMediaSourceFactory(): ProgressiveMediaSource.Factory {
        return ProgressiveMediaSource.Factory(dataSourceFactory)
    }

    @Synchronized
    fun play(data: MediaData) {
        // An empty URL is logged and ignored, and current playback is left as it is.
        if (data.url.isEmpty()) {
            Logger.info(TAG) {
                invalidDataMessage(data)
            }
            return
        }
        // currentMedia also covers media that is loading or paused, not only playing. The old
        // media gets STOP before the new one gets LOADING.
        if (player.isPlaying || currentMedia != null) {
            player.stop()
            stopPlayer()
        }

        lifecyclePlayerSafe {
            prepareAndPlay(data)
        }
    }

    private fun resumePlayer() {
        // Focus is requested each time a start is reported, which can happen more than once for
        // the same media.
        AudioFocusManager.requestFocus()
        notifyListeners(PlayState.START)
    }

    @Synchronized
    fun pausePlayer() {
        lifecyclePlayerSafe {
            pauseIfPlaying()
        }
    }

    private fun pauseIfPlaying() {
        // Outside IDLE, pause() clears playWhenReady, which is what makes a later READY defer its
        // start.
        if (player.playbackState != Player.STATE_IDLE) {
            player.pause()
        }
    }

    private fun stopPlayer() {
        // Listeners are notified before currentMedia is cleared, so they still see the media that
        // stopped.
        AudioFocusManager.abandonFocus()
        notifyListeners(PlayState.STOP)
        currentMedia = null
    }

    /**
     * Each listener gets at most one callback per call, chosen by state. A PlayState other than
     * these three sends nothing.
     */
    private fun notifyListeners(state: PlayState, isInterrupted: Boolean = false) {
        listeners.forEach {
            if (state == PlayState.START) {
                it.onStart(currentMedia)
            }
            if (state == PlayState.STOP) {
                it.onStop(currentMedia, isInterrupted)
            }
            if (state == PlayState.LOADING) {
                it.onLoading(currentMedia)
            }
        }
    }

    private fun invalidDataMessage(data: MediaData): String {
        return "playMedia data invalid, data = $data"
    }

}
