/*
 * Checks that Logger calls reach Logcat through the tree the application plants, and reach a file
 * through a LoganTree planted for this test. The file lines are JSON carrying the message, a
 * biz_type and the current user id, and debug lines below the tree's level are not written.
 */
package app.logging

import blackbox.DiskConfig
import log.Logger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogTreesTest {
    @Test
    fun loggerCallsReachLogcatAndTheLogFile() {
        val app = RuntimeEnvironment.getApplication()
        // The application plants the Logcat tree.
        Logger.info("LogTreesTest") { "to logcat" }
        assertTrue(ShadowLog.getLogsForTag("LogTreesTest").any { it.msg == "to logcat" })

        val dir = File(app.filesDir, "logan_test")
        val fileTree = BuiltInTrees.LoganTree(context = app, diskConfig = DiskConfig("test", dir, "0123456789abcdef", "fedcba9876543210"))
        Logger.plant(fileTree)
        try {
            Logger.setUserId("42")
            Logger.debug("LogTreesTest") { "below the file tree's level" }
            Logger.info("LogTreesTest") { "to the file" }
            val deadline = System.currentTimeMillis() + 5000
            var text = ""
            // The file tree writes asynchronously, so the directory is re-read every 20 ms, for up
            // to 5 s, until the message shows up.
            while (System.currentTimeMillis() < deadline && "to the file" !in text) {
                Thread.sleep(20)
                text = dir.listFiles().orEmpty().joinToString("") { it.readText() }
            }
            assertTrue(text, text.contains("""{"custom":"to the file","biz_type":"default","user_id":"42"}"""))
            assertTrue(text, "below the file tree's level" !in text)
            assertTrue(ShadowLog.getLogsForTag("LogTreesTest").any { it.msg == "to the file" })
        } finally {
            // Uprooting the tree and clearing the user id keeps the process-wide Logger from
            // carrying them into other tests, even when an assertion fails.
            Logger.uproot(fileTree)
            Logger.setUserId("")
        }
    }
}
