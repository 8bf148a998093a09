/*
 * Checks the app's start-up hooks. Three exception filters match only their own crash messages,
 * and a white-list filter reports each match as an analytics event. The test also checks the class
 * order of the application's hook list, what some hooks set up, and the route hook's app_active
 * tracking. The SensorsDataAPI event list is shared by every test in the process, so each test
 * counts only the events added after it records the list size.
 */
package app.init

import android.os.Looper
import app.bridge.ModuleRegistry
import app.bridge.WebEngine
import app.route.init.RouteInitTask
import app.setting.SettingInitTask
import com.appsflyer.AppsFlyerLib
import googlepay.AppInitializer
import googlepay.GooglePayClient
import oversea.init.AppsFlyerInitTask
import com.pelneren.moss.MossApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import kama.bundle.KamaModule
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupHooksTest {
    @Test
    fun filtersMatchTheirMessagesOnly() {
        assertTrue(ActivityRecordExceptionFilter().matches(
            IllegalArgumentException("Activity client record must not be null to execute transaction item: X")))
        assertTrue(ForegroundServiceExceptionFilter().matches(
            RuntimeException("Context.startForegroundService() did not then call Service.startForeground(): r")))
        assertTrue(AnimationExceptionFilter().matches(NullPointerException(
            "Attempt to invoke virtual method 'void android.app.Activity.dispatchEnterAnimationComplete()' on a null object reference")))
        // Each filter must reject a null throwable, one without a message and one with an
        // unrelated message.
        for (filter in listOf(ActivityRecordExceptionFilter(), ForegroundServiceExceptionFilter(), AnimationExceptionFilter())) {
            assertFalse(filter.matches(null))
            assertFalse(filter.matches(RuntimeException()))
            assertFalse(filter.matches(RuntimeException("something else")))
        }
    }

    @Test
    fun whiteListFilterReportsEachMatch() {
        RuntimeEnvironment.getApplication()
        val filter = WhiteListExceptionFilter("Bad token")
        // sent is the process-wide list of tracked events; before marks where this test's events
        // begin.
        val sent = SensorsDataAPI.sharedInstance().events
        val before = sent.size
        assertFalse(filter.matches(IllegalStateException("other")))
        assertTrue(filter.matches(IllegalStateException("Bad token for window")))
        // The reported event is only looked for after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the non-matching message was also reported, or if the match
        // was reported more than once.
        val reported = sent.drop(before).single()
        assertEquals("rd_android_none_fatal", reported.name)
        assertEquals("Bad token for window", reported.properties.getString("message"))
    }

    @Test
    fun hooksAreWiredInOrder() {
        val app = RuntimeEnvironment.getApplication() as MossApplication
        // Classes are compared, not instances, so the list must match both in which hooks are
        // present and in their order.
        val order = app.hooks.map { it.javaClass }
        // Every hook in the build but GuardInitTask (not started, see README): the fixed order, then the bound ones.
        val expected = listOf(MmkvInitTask::class.java, AsgardInitTask::class.java, ConfigInitTask::class.java,
            AccountInitTask::class.java, MossLogInitTask::class.java, LoggerInitTask::class.java, SensorDataInitTask::class.java,
            AppsFlyerInitTask::class.java, RetentionInitTask::class.java, CommonFixInitTask::class.java,
            CoilInitTask::class.java, MmpSdkInitTask::class.java, MetricsInitTask::class.java, ApmInitTask::class.java,
            OfflineBundleInitTask::class.java, RouteInitTask::class.java, SettingInitTask::class.java,
            AppInitializer::class.java)
        assertEquals(expected, order)
        // The offline-bundle module is attached to the bridge for the Kama engine.
        MossApplication.background.submit {}.get()
        assertSame(KamaModule, ModuleRegistry.getModule(WebEngine.KAMA))
        // The attribution stand-in was started with the app, and the billing stand-in set up.
        assertNotNull(AppsFlyerLib.getInstance().startedWith)
        assertSame(app, GooglePayClient.application)
    }

    @Test
    fun routeHookTracksAppActiveOnlyOnANewDevice() {
        val app = RuntimeEnvironment.getApplication()
        val sent = SensorsDataAPI.sharedInstance().events
        val before = sent.size
        // A known device, debugging off: no app_active and no relink.
        RouteInitTask.runActiveTasks(false, app)
        // A new device: app_active, then the relink (the server matched no link to the device).
        RouteInitTask.runActiveTasks(true, app)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the new-device call may track app_active, so exactly one such event must follow
        // this test's mark.
        assertEquals(1, sent.drop(before).count { it.name == "app_active" })
    }
}
