/*
 * Stand-in for the entry point of the in-house crash-guard SDK, which cannot be had here; written
 * from the app's calls (init, addExceptionFilter, setEnabled). While enabled it:
 *  - catches exceptions thrown while the main thread handles the system's messages (activity and
 *    service lifecycle, window animations): one that an exception filter matches is reported
 *    through ExceptionCallback.onActivityLifecycleExceptionCaught and dropped, so the app goes on;
 *    any other is thrown on as before.
 *  - installs an uncaught-exception handler: a matched exception on a background thread ends that
 *    thread quietly. Any other crash that comes within durationMillis of enabling is counted in the
 *    config's Storage (CrashCounter); a launch that outlives that window resets the count, so the
 *    count is the number of launches in a row that crashed at start-up. From SERIAL_CRASH_COUNT on,
 *    the crash is reported through onSerialExceptionsUncaught. Every crash that is not dropped is
 *    handed on to the handler that was installed before.
 */
package app.asgard

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import app.filter.ExceptionFilter
import app.guard.GuardConfig
import app.storage.CrashCounter
import java.util.concurrent.CopyOnWriteArrayList

object Asgard {
    private const val TAG = "Asgard"

    /** Start-up crashes in a row from which a crash is reported as serial. */
    const val SERIAL_CRASH_COUNT = 2

    @Volatile
    private var config: GuardConfig? = null
    private val filters = CopyOnWriteArrayList<ExceptionFilter>()

    @Volatile
    private var enabled = false
    @Volatile
    private var enabledAt = 0L
    private var installed = false
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The launch outlived the start-up window: its crash count starts again from 0. */
    private val endWindow = Runnable {
        val config = config
        if (enabled && config != null) CrashCounter(config.storage()).resetCrashCount()
    }

    fun init(config: GuardConfig) {
        this.config = config
    }

    fun addExceptionFilter(filter: ExceptionFilter) {
        filters.add(filter)
    }

    @Synchronized
    fun setEnabled(enabled: Boolean) {
        val config = checkNotNull(config) { "Asgard.init must come before setEnabled" }
        if (enabled == this.enabled) return
        this.enabled = enabled
        if (!enabled) {
            mainHandler.removeCallbacks(endWindow)
            return
        }
        enabledAt = SystemClock.uptimeMillis()
        if (!installed) {
            installed = true
            previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> onUncaught(thread, e) }
            guardMainThreadMessages()
        }
        mainHandler.postDelayed(endWindow, config.durationMillis())
    }

    /** Whether a filter matches the throwable or one of its causes. */
    private fun isFiltered(e: Throwable): Boolean =
        generateSequence(e) { it.cause?.takeIf { cause -> cause !== it } }.take(MAX_CAUSES)
            .any { cause -> filters.any { it.matches(cause) } }

    private fun onUncaught(thread: Thread, e: Throwable) {
        val config = config
        if (enabled && config != null) {
            try {
                if (thread !== Looper.getMainLooper().thread && isFiltered(e)) {
                    Log.w(TAG, "dropped a filtered exception on thread ${thread.name}", e)
                    return
                }
                if (SystemClock.uptimeMillis() - enabledAt < config.durationMillis()) {
                    val counter = CrashCounter(config.storage())
                    counter.incrementCrashCount()
                    if (counter.getCrashCount() >= SERIAL_CRASH_COUNT) {
                        config.exceptionCallback().onSerialExceptionsUncaught(e)
                    }
                }
            } catch (t: Throwable) {
                // The guard's own failure must not hide the crash.
                Log.e(TAG, "crash guard failed", t)
            }
        }
        val previous = previousHandler
        if (previous != null) {
            previous.uncaughtException(thread, e)
        } else {
            System.err.print("Exception in thread \"${thread.name}\" ")
            e.printStackTrace()
        }
    }

    /**
     * Wraps the framework's main-thread message handler (ActivityThread.mH), which runs activity
     * and service lifecycle steps, so that a filtered exception from one of them is caught there.
     * Where the framework does not allow it, only the uncaught-exception handler guards.
     */
    private fun guardMainThreadMessages() {
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null) ?: return
            val handler = activityThreadClass.getDeclaredField("mH").apply { isAccessible = true }
                .get(activityThread) as? Handler ?: return
            val callbackField = Handler::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            val original = callbackField.get(handler) as Handler.Callback?
            callbackField.set(handler, Handler.Callback { msg -> handleGuarded(handler, original, msg) })
        } catch (t: Throwable) {
            Log.w(TAG, "main-thread messages are not guarded", t)
        }
    }

    private fun handleGuarded(handler: Handler, original: Handler.Callback?, msg: Message): Boolean {
        try {
            if (original?.handleMessage(msg) != true) handler.handleMessage(msg)
        } catch (e: Throwable) {
            val config = config
            if (!enabled || config == null || !isFiltered(e)) throw e
            config.exceptionCallback().onActivityLifecycleExceptionCaught(e)
        }
        return true
    }

    private const val MAX_CAUSES = 10
}
