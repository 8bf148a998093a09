/*
 * Tests link handling against a BackendServer started for each test, starting logged out. It
 * covers VIEW intents routed to RouteActivity and the pages it opens, the deferred link matched
 * for a device when the app becomes active, and the settings page's API link. route checks that an
 * intent resolves to RouteActivity before building it. openedWebPage builds the BizWebActivity
 * that was started and reads the URL its WebView loaded.
 */
package com.pelneren.moss.business.router.impl.route

import account.event.LogoutFrom
import android.content.Intent
import android.net.Uri
import android.view.View
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import login.dialog.LoginDialogFragment
import login.dialog.LoginDialogHelper
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import app.account.AccountManager
import app.generation.CreateParam
import app.generation.CreateType
import app.module.DependencyModule
import app.privacy.PrivacyController
import app.relink2.RelinkHandler
import app.route.init.RelinkUtil
import app.route.init.RouteInitTask
import app.settings.AppSettingService
import backend.BackendServer
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebActivity
import cache.CacheRegistry
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator

/** The app's links: deep links through the route page, relinks, and the settings page's links. */
@RunWith(RobolectricTestRunner::class)
class RouteActivityTest {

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

    /**
     * Fails early if the link does not resolve to RouteActivity, then builds it to resumed and
     * drains the main looper so the redirect has happened.
     */
    private fun route(link: String): RouteActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val app = RuntimeEnvironment.getApplication()
        assertEquals(RouteActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(RouteActivity::class.java, intent).setup().get().also { idle() }
    }

    /** The web page the route page opened, with the address it loaded. */
    private fun openedWebPage(from: android.app.Activity): Pair<BizWebActivity, String> {
        // Takes the next started activity off the shadow, so each call uses up one start.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(BizWebActivity::class.java.name, next.component!!.className)
        val page = Robolectric.buildActivity(BizWebActivity::class.java, next).setup().get()
        idle()
        // The WebView is the first child of the fragment's container, and its shadow records the
        // last URL it loaded.
        val webView = page.fragment!!.binding!!.container.getChildAt(0) as WebView
        return page to shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun webRouteOpensTheWebPageWithItsUrlAndTitle() {
        val url = "${server.url}/h5/doc.html"
        // The target URL is encoded so its slashes and query survive as the value of the url
        // parameter.
        val routePage = route("exampleapp://web?url=${Uri.encode(url)}&title=Docs")

        val (page, loaded) = openedWebPage(routePage)
        assertEquals("Docs", page.fragment!!.title)
        // The trailing ? allows the page to append its own query; the loaded URL doubles as the
        // failure message.
        assertTrue(loaded, loaded.startsWith("$url?"))
        assertTrue(routePage.isFinishing)
    }

    @Test
    fun createRouteAsksForLoginThenOpensTheCreatePage() {
        // Logged out, the gate asks for login; declining it opens nothing.
        val loggedOut = route("exampleapp://create?page=i2v&modelId=m1&activityTag=spring")
        val dialog = loggedOut.supportFragmentManager.findFragmentByTag(LoginDialogHelper.TAG) as LoginDialogFragment
        dialog.requireView().findViewById<View>(com.pelneren.moss.R.id.login_close)!!.performClick()
        idle()
        assertTrue(loggedOut.isFinishing)
        assertNull(shadowOf(loggedOut).nextStartedActivity)

        // waitFor needs both the login callback and AccountManager reporting a logged-in user
        // before routing again.
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        waitFor { loggedIn && AccountManager.isLoggedIn() }
        // Signed in, the route opens the create page of its type, with the link's model and activity tag.
        val signedIn = route("sampleapp://create?page=t2v&modelId=m1&activityTag=spring")
        assertTrue(signedIn.isFinishing)
        val opened = shadowOf(signedIn).nextStartedActivity!!
        assertEquals(VideoCreateActivity::class.java.name, opened.component!!.className)
        val param = opened.getParcelableExtra<CreateParam>(VideoCreateActivity.KEY_CREATE_PARAM)!!
        // page=t2v maps to CreateType.T2V, and modelId m1 reaches the param unchanged.
        assertEquals(CreateType.T2V to "m1", param.createType to param.modelId)
        assertEquals("spring", param.imageExtra?.activityTag)
        // A template link opens the template page with its template.
        val template = shadowOf(route("exampleapp://agent?page=template&templateID=T7")).nextStartedActivity!!
        assertEquals("T7", template.getParcelableExtra<CreateParam>(VideoCreateActivity.KEY_CREATE_PARAM)!!.templateId)
    }

    @Test
    fun theAppActiveRelinkOpensTheMatchedLinkOnceNotTwice() {
        val link = "exampleapp://web?url=${Uri.encode("${server.url}/h5/offer.html")}"
        // The server holds this link for device-7, so activation reported for that device gets it
        // back.
        server.setDeferredLink("device-7", link)
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        // What the start hook runs once consent, the (new) device's id and the user agent are there.
        PrivacyController.saveDeviceId("device-7", 1)
        // Runs the activation tasks directly with true while the home page is resumed, then polls
        // until something has been started from it.
        RouteInitTask.runActiveTasks(true, app)
        waitFor { shadowOf(home).peekNextStartedActivity() != null }

        val opened = shadowOf(home).nextStartedActivity
        assertEquals(RouteActivity::class.java.name, opened.component!!.className)
        assertEquals(link, opened.dataString)
        // The same link also parses as a relink through RelinkHandler, with the name given here.
        assertEquals("mm", ServiceLocator.get(RelinkHandler::class.java).parseRelink(link)!!.name)

        // Counts the activation reports so far; reLink must send one more report without starting
        // another page from home.
        val reports = server.requests.count { it.path.endsWith("/report/app-active") }
        RelinkUtil.reLink()
        waitFor { server.requests.count { it.path.endsWith("/report/app-active") } > reports }
        // About 200 ms more of idling, so that any late start would be recorded before the null
        // check.
        repeat(20) { idle(); Thread.sleep(10) }
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun applyForApiOpensItsPage() {
        val apiUrl = "${server.url}/h5/api-apply.html"
        server.setAppConfig("""{"apiURL":"$apiUrl"}""")
        val setting = ServiceLocator.get(AppSettingService::class.java).setting
        // The common_config cache is enabled before waiting, and the test waits until the settings
        // expose the configured apiURL.
        CacheRegistry.getCache("common_config")!!.setEnabled(true)
        waitFor { setting.apiUrl == apiUrl }
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

        // Clicking the API entry starts an activity whose data is the configured URL, and that
        // intent is then handed to RouteActivity.
        settings.findViewById<TextView>(R.id.setting_api)!!.performClick()
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(apiUrl, next.dataString)
        val routePage = Robolectric.buildActivity(RouteActivity::class.java, next).setup().get()

        val loaded = openedWebPage(routePage).second
        assertTrue(loaded, loaded.startsWith("$apiUrl?"))
    }

    /**
     * Polls every 10 ms with a looper drain between tries, and throws "timed out" after 10
     * seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }
}
