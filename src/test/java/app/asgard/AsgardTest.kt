/*
 * Checks the crash guard's start-up crash counting with a recorder callback, SharedPreferences
 * storage and an 8 s start-up window. Uncaught exceptions are thrown on separate threads. Filtered
 * ones are ignored, the others raise the stored count, and a second counted crash reports serial
 * crashes to the callback. Moving main-looper time past the window resets the count, and later
 * crashes are not counted.
 */
package app.asgard

import android.app.Application
import android.os.Looper
import app.guard.ExceptionCallback
import app.guard.GuardConfig
import app.init.ActivityRecordExceptionFilter
import app.storage.CrashCounter
import app.storage.SharedPreferencesStorage
import app.storage.Storage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AsgardTest {
    /**
     * Only serial-crash reports are collected. Lifecycle exceptions are ignored here.
     */
    private class Recorder : ExceptionCallback {
        val serial = mutableListOf<Throwable>()
        override fun onActivityLifecycleExceptionCaught(throwable: Throwable) {}
        override fun onSerialExceptionsUncaught(throwable: Throwable) { serial += throwable }
    }

    /**
     * join waits for the thread's uncaught-exception handling to finish before the test reads the
     * count.
     */
    private fun crashOnThread(e: Throwable) = Thread { throw e }.apply { start(); join() }

    @Test
    fun countsStartUpCrashesAndDropsFilteredOnes() {
        val app = RuntimeEnvironment.getApplication()
        val storage = SharedPreferencesStorage(app)
        val recorder = Recorder()
        Asgard.init(object : GuardConfig {
            override fun application(): Application = app
            override fun exceptionCallback(): ExceptionCallback = recorder
            override fun storage(): Storage = storage
            override fun durationMillis(): Long = 8000L
        })
        Asgard.addExceptionFilter(ActivityRecordExceptionFilter())
        // The app's start already enabled the guard; enabling again opens a fresh start-up window.
        Asgard.setEnabled(false)
        Asgard.setEnabled(true)
        val counter = CrashCounter(storage)

        // A filtered exception on a background thread is dropped and not counted.
        crashOnThread(IllegalArgumentException("Activity client record must not be null to execute transaction item"))
        // The message matches ActivityRecordExceptionFilter, so this crash leaves the count at 0.
        assertEquals(0, counter.getCrashCount())

        crashOnThread(RuntimeException("boom"))
        assertEquals(1, counter.getCrashCount())
        // A single crash is counted but not yet reported as serial.
        assertEquals(0, recorder.serial.size)
        crashOnThread(RuntimeException("boom again"))
        assertEquals(2, counter.getCrashCount())
        // The second crash inside the window is the one handed to the serial callback.
        assertEquals("boom again", recorder.serial.single().message)

        // Once the launch outlives the window, the count starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(0, counter.getCrashCount())
        crashOnThread(RuntimeException("late"))
        // After the window closes, new crashes are not counted.
        assertEquals(0, counter.getCrashCount())
    }
}
