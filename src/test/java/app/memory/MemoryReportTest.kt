package app.memory

import android.os.Looper
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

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
