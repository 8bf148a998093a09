/*
 * Boots the application and checks that the APM start-up task configured the analytics client from
 * the app's apmConfig settings. It then checks that a reported APM event reaches the analytics SDK
 * as an app event. The event is delivered asynchronously on the config's executor, so the test
 * polls the SDK's recorded events for up to 5 s while idling the main looper.
 */
package app.apm

import android.os.Looper
import apm.Analytics
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import app.init.ApmInitTask
import app.settings.AppSettingService
import com.pelneren.moss.MossApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class ApmSetupTest {
    @Test
    fun setupKeepsTheSettingsAndApmEventsBecomeAppEvents() {
        RuntimeEnvironment.getApplication()
        // get blocks until an empty task submitted to the background executor completes, giving
        // start-up work submitted there its turn before the checks.
        MossApplication.background.submit {}.get()
        val config = Analytics.config as ApmInitTask.ApmClientConfig
        val apm = ServiceLocator.get(AppSettingService::class.java).setting.apmConfig
        assertTrue(config.started)
        assertEquals(apm.batchSize, config.batchSize)
        assertEquals(apm.maxRecords, config.maxRecords)

        val sent = SensorsDataAPI.sharedInstance().events
        // Only events added after this count are searched, so earlier start-up events cannot
        // match.
        val before = sent.size
        Analytics.report("apm_slow_frame", mapOf("fps" to 24, "page" to null))
        // The listener runs on the config's executor; wait for its event.
        val deadline = System.currentTimeMillis() + 5000
        var event: SensorsDataAPI.TrackedEvent? = null
        while (event == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // singleOrNull gives null both before the event arrives and if it appears twice. The
            // also branch sleeps 10 ms before the next poll.
            event = sent.drop(before).singleOrNull { it.name == "apm_slow_frame" } ?: null.also { Thread.sleep(10) }
        }
        event!!
        // The null param is dropped on the way in.
        assertEquals(24, event.properties.getInt("fps"))
        assertTrue(!event.properties.has("page"))
    }
}
