package app.memory

import android.os.Looper
import app.init.MetricsInitTask
import com.pelneren.moss.MossApplication
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The memory report: each time the app comes to the foreground, its memory use goes out as an APM event. */
@RunWith(RobolectricTestRunner::class)
class MemoryReportTest {
    @Test
    fun comingToTheForegroundReportsTheMemoryInfo() {
        val app = RuntimeEnvironment.getApplication()
        val sent = SensorsDataAPI.sharedInstance().events
        val before = sent.size
        // The metrics hook's foreground entry (run when the app's first activity starts; the
        // foreground count is shared by the tests of this process, so the entry is run here).
        (app as MossApplication).hooks.filterIsInstance<MetricsInitTask>().single().onForeground(app)

        val deadline = System.currentTimeMillis() + 10_000
        var event: SensorsDataAPI.TrackedEvent? = null
        while (event == null) {
            check(System.currentTimeMillis() < deadline) { "no memory report" }
            shadowOf(Looper.getMainLooper()).idle()
            event = sent.drop(before).firstOrNull { it.name == "tech_memory_info" } ?: null.also { Thread.sleep(10) }
        }
        assertTrue(event.properties.getLong("java_max_memory") > 0)
        assertTrue(event.properties.getLong("java_total_memory") >= event.properties.getLong("java_free_memory"))
    }
}
