/*
 * Checks that calling the log hook's background entry twice still leaves each logged line in the
 * log directory only once. The test starts the app and takes the single MossLogInitTask from its
 * hooks. It backgrounds that task twice, logs one line, then counts copies of that line across the
 * files under logan_v1.
 */
package app.init

import android.os.Looper
import blackbox.Blackbox
import com.pelneren.moss.MossApplication
import log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MossLogInitTaskTest {
    @Test
    fun eachLineReachesTheLogFileOnceAfterRepeatedBackgrounding() {
        val app = RuntimeEnvironment.getApplication() as MossApplication
        // An empty task is submitted to the background executor and awaited, so the test blocks
        // until the executor reaches it before checking Blackbox.config.
        MossApplication.background.submit {}.get()
        assertNotNull(Blackbox.config)
        val task = app.hooks.filterIsInstance<MossLogInitTask>().single()
        task.onBackground(app)
        task.onBackground(app)
        shadowOf(Looper.getMainLooper()).idle()
        val dir = File(app.getExternalFilesDir(null), "logan_v1")
        Logger.info("MossLogInitTaskTest") { "one line" }
        val deadline = System.currentTimeMillis() + 2000
        var count = 0
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            count = dir.listFiles().orEmpty().sumOf { f -> f.readLines().count { "\"one line\"" in it } }
            // The loop breaks early only on a second copy; with one copy it polls for the full 2
            // s, so a duplicate written late still fails the assertion below.
            if (count > 1) break
        }
        assertEquals(1, count)
    }
}
