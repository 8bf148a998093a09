/*
 * Tests when HomeActivity shows the update dialog, against a BackendServer started for each test.
 * Each test launches the home page from the app's launch intent and polls, draining the main
 * looper, for the dialog or for the number of update_info requests the server has recorded. setUp
 * logs out and resets the checker's last-shown time to 0 through reflection.
 */
package appupdate

import account.event.LogoutFrom
import android.os.Looper
import app.account.AccountManager
import app.module.DependencyModule
import app.settings.AppSettingService
import backend.BackendServer
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.pelneren.moss.business.setting.impl.R
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import app.update.AppUpdateChecker
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator

/** The update prompt: checked as the home page starts, and on a NEED_UPDATE reply to any call. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
        // When the prompt last showed (the mute window's start) outlives a test in the checker object.
        AppUpdateChecker::class.java.getDeclaredMethod("setLastUpdateShowTimestamp", Long::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(AppUpdateChecker, 0L)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms, draining the main looper between tries, and throws "timed out: " plus
     * what after 20 seconds.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Builds HomeActivity from the launch intent through setup to resumed, then drains the main
     * looper once.
     */
    private fun launch(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Returns null when no AppUpdateDialog is attached, and also when more than one is.
     */
    private fun HomeActivity.updateDialog() = supportFragmentManager.fragments.filterIsInstance<AppUpdateDialog>().singleOrNull()

    /**
     * Counts every update_info request received so far, across all launches in the test.
     */
    private fun updateChecks() = server.requests.count { it.path == "/public/app/update_info" }

    @Test
    fun aForcedReleaseShowsADialogThatOnlyOffersUpdateOrExit() {
        // A forced release: the dialog must offer exit instead of cancel, and back must not close
        // it.
        server.publishRelease(BackendServer.Release("Security fix", "${server.url}/app.apk", force = true))
        val activity = launch()
        waitFor("update dialog") { activity.updateDialog() != null }

        val dialog = activity.updateDialog()!!
        assertEquals("Security fix", dialog.binding.settingUpdateContentTv.text.toString())
        assertEquals(activity.getString(R.string.setting_update_exit), dialog.binding.settingUpdateCancelTv.text.toString())
        dialog.dialog!!.onBackPressed()
        idle()
        assertTrue(dialog.dialog!!.isShowing)
    }

    @Test
    fun anOptionalReleaseInsideItsMuteWindowShowsNothing() {
        // The mute window is 86,400,000 ms, one day, so a second check inside the test falls
        // within it.
        server.publishRelease(BackendServer.Release("New filters", "${server.url}/app.apk", force = false, muteRangeTime = 86_400_000))
        val first = launch()
        waitFor("update dialog") { first.updateDialog() != null }
        first.finish()

        val second = launch()
        // Waits until the second launch's check has reached the server, then allows 200 ms and a
        // looper drain for any dialog before asserting there is none.
        waitFor("second check") { updateChecks() == 2 }
        Thread.sleep(200)
        idle()
        assertEquals(null, second.updateDialog())
    }

    @Test
    fun aNeedUpdateReplyShowsTheForcedUpdateDialogWithTheServersMessage() {
        // The update URL arrives through the app config, and the test waits until the settings
        // have loaded it.
        server.setAppConfig("""{"endPointUpdateUrl":"${server.url}/app.apk"}""")
        val activity = launch()
        val setting = ServiceLocator.get(AppSettingService::class.java).setting
        waitFor("settings") { setting.endPointUpdateUrl().isNotEmpty() }
        // From here the dialog must show this message once a call gets the need-update reply.
        server.requiredUpdate = "This version is no longer supported"

        // The login call is only used to make a request; its result is ignored.
        AccountManager.getService(DependencyModule::class)!!.subscribe { }
        waitFor("update dialog") { activity.updateDialog() != null }

        val dialog = activity.updateDialog()!!
        assertEquals("This version is no longer supported", dialog.binding.settingUpdateContentTv.text.toString())
        // The forced dialog: update or exit, and back does not close it.
        assertEquals(activity.getString(R.string.setting_update_exit), dialog.binding.settingUpdateCancelTv.text.toString())
        dialog.dialog!!.onBackPressed()
        idle()
        assertTrue(dialog.dialog!!.isShowing)
    }

    @Test
    fun aReplyThatIsNotJsonStillReachesItsCaller() {
        // The reply at this video path is plain text, not JSON, and getJsonRaw must still return
        // it as data.
        server.addVideo("a", "first")

        assertEquals("placeholder video of a", NetworkManager.getJsonRaw("/files/videos/a.mp4")?.data)
    }
}
