/*
 * Robolectric tests of the settings screen, run against a local BackendServer whose URL reaches
 * the network layer through a system property. Each test starts logged out: setUp clears any
 * session and tearDown clears it again. The first test reads the toolbar title and checks that its
 * navigation button finishes the activity. The second waits for a login, walks from the launcher's
 * home activity through a tab into settings, and confirms logout in a selection panel. It then
 * checks the server, the local token and the restored home page.
 */
package com.pelneren.moss.business.setting.impl.ui

import account.event.LogoutFrom
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toolbar
import androidx.core.view.children
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import home.databinding.HomeBinding
import home.tab.HomeTab
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.business.setting.impl.R
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.dialog.MultiSelectionsPanelFragment

/** The settings page: its toolbar, and logging out, which ends the session and returns to the home tab. */
@RunWith(RobolectricTestRunner::class)
class SettingLogoutTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // The server URL is set before any activity is built, so every activity in the tests sees
        // it.
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // A session left by an earlier test in the same process would let the login wait below
        // pass too early.
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        // Teardown undoes setup in reverse order: session, then property, then server.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun settingsShowsItsTitleAndItsBackArrowClosesIt() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The toolbar is found by position: the first child of the LinearLayout that is the
        // content frame's first child. A change to that layout breaks these casts.
        val toolbar = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout).getChildAt(0) as Toolbar
        assertEquals("Settings", toolbar.title)
        // The toolbar's first ImageButton child is taken as its back arrow.
        toolbar.children.first { it is ImageButton }.performClick()
        // 600 ms of main-looper time lets the posted click handling run before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutFromSettingsEndsTheSessionAndReturnsToTheHomeTab() {
        var loggedIn = false
        // The callback only sets a flag. waitFor polls it together with isLoggedIn, so the test
        // goes on only once the event arrived and the account manager agrees.
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        waitFor { loggedIn && AccountManager.isLoggedIn() }
        // The token is kept now so that, after logout, the server can be asked whether that
        // session is still live.
        val token = AccountManager.getUserCache().getToken()!!

        // From the launcher: the me tab, then its settings entry.
        val app = RuntimeEnvironment.getApplication()
        // Started with the package's launch intent, as a launcher would start it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val tabBar = (home.get().fragment!!.binding as HomeBinding).tabContainer
        // Tabs are picked by index: child 4 is the fifth tab, so reordering tabs breaks this.
        tabBar.getChildAt(4).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        home.get().findViewById<View>(com.pelneren.moss.business.user.impl.R.id.user_settings)!!.performClick()
        // The settings activity is built from the intent home really started. The lifecycle is
        // then stepped by hand in the order of one activity covering another: home paused,
        // settings set up, home's state saved and home stopped.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(home.get()).nextStartedActivity)
        home.pause()
        settings.setup()
        home.saveInstanceState(Bundle()).stop()
        val activity = settings.get()

        activity.findViewById<TextView>(R.id.setting_logout)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the click opened no panel, or more than one.
        val panel = activity.supportFragmentManager.fragments.filterIsInstance<MultiSelectionsPanelFragment>().single()
        val list: RecyclerView = panel.binding.optionList
        // A RecyclerView has no view holders until it is measured and laid out. A 1080×1000 layout
        // makes position 0 exist so that it can be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Logout involves a server call, so this polls instead of asserting at once.
        waitFor { !AccountManager.isLoggedIn() }

        // Both sides are checked: the server no longer accepts the saved token, and it received
        // the logout request.
        assertFalse(server.isLive(token))
        assertTrue(server.requests.any { it.path == "/v1/api/user/logout" })
        assertTrue(AccountManager.getUserCache().getToken().isNullOrEmpty())
        assertTrue(activity.isFinishing)

        // Back on the home page: the home tab is selected and its page shows.
        home.restart().resume()
        // The restarted home page gets 600 ms to apply the change before its tab is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val page = home.get().fragment!!
        assertEquals(HomeTab().key, page.viewModel.getSelectedTab()?.key)
        val shown = page.childFragmentManager.fragments.filter { it.isVisible }
        // Exactly one visible child fragment is allowed, tagged with the home tab's key. A second
        // visible tab page would fail this.
        assertEquals(listOf(HomeTab().key), shown.map { it.tag })
    }

    /**
     * Polls the condition for up to 10 seconds of wall time, draining the main looper between
     * checks. A condition already true returns at once. On the deadline, check throws
     * IllegalStateException("timed out").
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives threads off the main looper, such as calls to the server, time
            // to progress between drains.
            Thread.sleep(10)
        }
    }
}
