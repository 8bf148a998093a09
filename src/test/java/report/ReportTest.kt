/*
 * Tests the report sheet, ReportBottomDialog, against a BackendServer for each test, logging in
 * anonymously first. One test feeds server report issues through the app config and reaches the
 * sheet via ReportActivity. One shows the sheet directly as feedback and checks that a second tap
 * deselects an option. One checks the app's own reasons when the server sends no report issues.
 * The body of each sent report is read back from the server's reports.
 */
package report

import account.event.LogoutFrom
import account.model.UserBean
import android.os.Looper
import android.view.View
import app.account.AccountManager
import app.module.DependencyModule
import app.setting.provider.ReportDialogArgs
import app.setting.provider.VideoRef
import app.settings.AppSettingService
import backend.BackendServer
import cache.CacheRegistry
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.setting.impl.ui.report.ReportActivity
import network.manager.NetworkManager
import network.result.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import service.ServiceLocator

/** The report page for a video: its sheet offers the server's report issues and sends the choice. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Subscribes to the login service and waits until it has answered and the session exists.
     */
    private fun login() {
        var result: ApiResult<UserBean>? = null
        var done = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it; done = true }
        waitFor("login") {
            // If the answer came without data, check fails at once rather than waiting for the 20
            // s timeout.
            check(!done || result?.data != null) { "login failed: ${result?.error}" }
            done && AccountManager.isLoggedIn()
        }
    }

    @Test
    fun reportOfAVideoSendsTheChosenIssueAndText() {
        // The config has one group, "Content", with options 7 "Violence" and 8 "Spam".
        server.setAppConfig("""{"feed_issue_items1":{"reportIssues":[{"title":"Content","options":[{"id":7,"text":"Violence"},{"id":8,"text":"Spam"}]}]}}""")
        val setting = ServiceLocator.get(AppSettingService::class.java).setting
        // Turning on the common_config cache lets the settings pick up the config. The test then
        // waits until the report issues arrive.
        CacheRegistry.getCache("common_config")!!.setEnabled(true)
        waitFor("settings") { setting.feedbackIssuesBean.reportIssues.isNotEmpty() }
        login()
        val host = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        ServiceLocator.get(AppSettingService::class.java).launchWebPage(host, VideoRef("v1"))
        // launchWebPage with a VideoRef records an intent on the host, and that same intent builds
        // the ReportActivity.
        val activity = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        val sheet = activity.fragment!!.childFragmentManager.findFragmentByTag("ReportBottomDialog") as ReportBottomDialog
        val binding = sheet.binding!!
        // Submit stays disabled until an option is chosen.
        assertFalse(binding.reportSubmit.isEnabled)

        val group = binding.contentContainer.getChildAt(0) as android.view.ViewGroup
        (group.findViewById<View>(com.pelneren.moss.business.setting.impl.R.id.option_container) as android.view.ViewGroup).getChildAt(1).performClick()
        binding.reportInput.setText("posted twice a minute")
        binding.reportSubmit.performClick()

        // The activity finishing marks that the report was sent; only then are the server's
        // reports read.
        waitFor("report sent") { activity.isFinishing }
        val sent = server.reports.single().body
        assertEquals(listOf(8), sent.getAsJsonArray("types").map { it.asInt })
        assertEquals("posted twice a minute", sent.get("content").asString)
        assertEquals("Report submitted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSecondTapTakesBackAFeedbackChoice() {
        login()
        val host = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Feedback is shown straight into the settings activity, without ReportActivity.
        ReportBottomDialog.show(host.supportFragmentManager, ReportDialogArgs(ReportDialogArgs.ReportType.FEEDBACK))
        idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("ReportBottomDialog") as ReportBottomDialog
        val binding = sheet.binding!!
        val options = (binding.contentContainer.getChildAt(0) as android.view.ViewGroup).findViewById<android.view.ViewGroup>(com.pelneren.moss.business.setting.impl.R.id.option_container)!!
        options.getChildAt(0).performClick()
        // The second tap on the same option takes back the first choice, so only option 1 should
        // be sent.
        options.getChildAt(0).performClick()
        options.getChildAt(1).performClick()
        binding.reportSubmit.performClick()

        waitFor("feedback sent") { server.reports.isNotEmpty() }
        // The test sets no feedback items, so the expected id is read from the sheet's own view
        // model.
        val second = sheet.viewModel.items[0].items[1].bean.id
        assertEquals(listOf(second), server.reports.single().body.getAsJsonArray("types").map { it.asInt })
    }

    @Test
    fun withoutServerIssuesTheSheetOffersTheAppsOwnReasons() {
        login()
        val host = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        ServiceLocator.get(AppSettingService::class.java).launchWebPage(host, VideoRef("v1"))
        val activity = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        val sheet = activity.fragment!!.childFragmentManager.findFragmentByTag("ReportBottomDialog") as ReportBottomDialog
        // No app config is set in this test, so the sheet falls back to these two reasons.
        assertEquals(listOf("Error", "Quality problem"), sheet.viewModel.items.map { it.title })
    }
}
