/*
 * Keeps one system-wide audio focus request for the app and relays every focus change to
 * registered listeners. The AudioManager is looked up lazily, and one internal listener is used
 * both to request and to abandon focus. From Android O, both calls use a single AudioFocusRequest
 * built once with delayed gain and pause-on-duck, with callbacks delivered on the main looper.
 * Older versions fall back to the stream-based calls.
 */
package app.audio

import app.AppContext
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import app.common.util.runOnceOnDestroy
import log.Logger

object AudioFocusManager {
    /**
     * The system service lookup waits until audioManager is first read, not when the object
     * initializes.
     */
    private val audioManagerLazy = lazy { createAudioManager() }

    val audioManager: AudioManager
        get() = audioManagerLazy.value

    /**
     * The same instance must be passed to both the legacy request and the legacy abandon call,
     * because the legacy abandon call identifies the request by this listener.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        onFocusChanged(focusChange)
    }
    private val listeners = mutableListOf<AudioManager.OnAudioFocusChangeListener>()

    private val audioAttributes =
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

    /**
     * Bound to the main looper, so focus callbacks from the O+ request arrive on the main thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
    }

    /**
     * Null below O, where requestFocus and abandonFocus take their legacy branches instead.
     */
    private var focusRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setWillPauseWhenDucked(true)
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener(focusChangeListener, handler)
            .setAudioAttributes(audioAttributes)
            .build()
    } else {
        null
    }

    fun addListener(
        lifecycleOwner: LifecycleOwner? = null,
        listener: AudioManager.OnAudioFocusChangeListener,
    ) {
        // Equality check, so a listener added twice still gets each change only once.
        if (listener in listeners) return
        listeners.add(listener)

        // With an owner, removal is handed to runOnceOnDestroy. Without one, the caller must call
        // removeListener itself.
        lifecycleOwner?.runOnceOnDestroy {
            removeListener(listener)
        }
    }

    private fun createAudioManager(): AudioManager {
        return AppContext.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun onFocusChanged(focusChange: Int) {
        Logger.info("AudioFocusManager") { "focusChange: $focusChange" }
        listeners.forEach { listener ->
            listener.onAudioFocusChange(focusChange)
        }
    }

    fun requestFocus() {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // focusRequest is built under the same version check, so on this branch the 0 fallback
            // is only for the log.
            focusRequest?.let { audioManager.requestAudioFocus(it) } ?: 0
        } else {
            // The result (granted, failed or delayed) is only logged. Callers get no signal when
            // focus is refused.
            audioManager.requestAudioFocus(
                focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        Logger.debug("AudioFocusManager") { "requestAudioFocusAndPauseOthers: $result" }
    }

    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Releases the same request object that requestFocus passed in.
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    fun removeListener(listener: AudioManager.OnAudioFocusChangeListener) {
        listeners.remove(listener)
    }

}
