/*
 * Launches HomeActivity from the app's launch intent against a BackendServer and drives its bottom
 * tabs. It covers the default selection, a tab that waits for login, the back key's return,
 * confirm and exit sequence, and a HomeAction sent through ActionHandler. Tabs are tapped through
 * the binding's tab container, each tap followed by 600 ms of simulated main-looper time, and the
 * selection is read from the home fragment's view model. Each test starts and ends logged out and
 * signs in where a tab needs it.
 */
package home.ui

import login.dialog.signInAnonymously
import account.event.LoginFrom
import account.event.LogoutFrom
import android.content.Intent
import android.os.Looper
import account.model.UserBean
import app.account.AccountManager
import backend.BackendServer
import com.pelneren.moss.account.AccountApi
import com.pelneren.moss.business.home.impl.R
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import home.action.ActionHandler
import home.action.HomeAction
import home.databinding.HomeBinding
import network.manager.NetworkManager
import network.result.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import service.ServiceLocator
import java.time.Duration

/** The launcher page and its bottom tabs, from the app's launch intent. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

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

    /**
     * The !! fails if the app has no launcher entry; idle runs the work posted during setup before
     * the page is inspected.
     */
    private fun launch(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun HomeActivity.home() = fragment!!

    private fun HomeActivity.selectedKey() = home().viewModel.getSelectedTab()?.key

    /**
     * 600 ms of simulated time lets any delayed work from the tap run before the selection is
     * read.
     */
    private fun HomeActivity.clickTab(index: Int) {
        (home().binding as HomeBinding).tabContainer.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    @Test
    fun launcherOpensOnTheHomeTab() {
        val activity = launch()

        // Five tabs are drawn in the tab container.
        assertEquals(5, (activity.home().binding as HomeBinding).tabContainer.childCount)
        assertEquals("home", activity.selectedKey())
        val shown = activity.home().childFragmentManager.findFragmentByTag("home")!!
        // The home tab's fragment is attached and visible.
        assertTrue(shown.isAdded && !shown.isHidden)
    }

    @Test
    fun aGatedTabWaitsForLoginAndSwitchesOnceLoggedIn() {
        // An account from the server, taken before the page opens and applied after the gate said no.
        var signedUp: ApiResult<UserBean>? = null
        AccountApi.loginAnonymous { signedUp = it }
        val deadline = System.currentTimeMillis() + 20_000
        // Polls with real sleeps while main-looper work runs, until the sign-up callback has a
        // result or 20 seconds pass.
        while (signedUp == null) {
            check(System.currentTimeMillis() < deadline) { "sign-up timed out" }
            idle()
            Thread.sleep(10)
        }
        val activity = launch()

        // Index 4 is the tab that turns out to be "me" below; with no user yet, the selection
        // stays on home.
        activity.clickTab(4)
        assertEquals("home", activity.selectedKey())

        // The account is applied only now, so the first tap above met the gate while logged out.
        AccountManager.onUserLogin(signedUp!!.data!!, LoginFrom.Anonymous)
        activity.clickTab(4)
        assertEquals("me", activity.selectedKey())
        // Switching hides the home fragment rather than removing it.
        assertTrue(activity.home().childFragmentManager.findFragmentByTag("home")!!.isHidden)
    }

    @Test
    fun backGoesToTheFirstTabThenAsksThenExits() {
        signInAnonymously()
        val activity = launch()
        // Index 1 is the assets tab.
        activity.clickTab(1)
        assertEquals("assets", activity.selectedKey())

        // From any tab but the first, back returns to home.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("home", activity.selectedKey())

        // On home, the first back only shows the press-again toast and the activity stays open.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(activity.getString(R.string.home_press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // The next back within the same sequence finishes the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aHomeActionSelectsItsTab() {
        signInAnonymously()
        val activity = launch()

        // The action's "me" key selects the tab of the same key.
        ServiceLocator.get(ActionHandler::class.java).handleAction(activity, HomeAction("me"))
        idle()
        assertEquals("me", activity.selectedKey())
    }
}
