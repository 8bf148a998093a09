/*
 * Drives sign-in from the home activity's me tab through the LoginFlow helpers, against a
 * BackendServer started for each test. Google's screen is never shown: its answer is handed back
 * with receiveResult and a hand-built intent carrying a status, and for success an account too.
 * The tests cover a full sign-in, a cancelled Google screen followed by closing the dialog, and
 * signing in again after logout. setUp and tearDown log out locally, so each test starts signed
 * out.
 */
package login.dialog

import account.event.LogoutFrom
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.account.AccountManager
import backend.BackendServer
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pelneren.moss.R
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in from the me tab: the login dialog, the Google screen (played here) and the backend. */
@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {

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

    @Test
    fun theMeTabSignsInWithGoogleThenShowsTheServersProfile() {
        val home = LoginFlow.startSignedIn("alice@example.com")

        assertTrue(AccountManager.isLoggedIn())
        // This shows the sign-in reached the backend's login path and was not only set up locally.
        assertTrue(server.requests.any { it.path == "/v1/api/user/login" })
        val name = home.findViewById<TextView>(com.pelneren.moss.business.user.impl.R.id.user_name)!!
        // The name view fills in asynchronously after login, so the test waits for the server-made
        // name, which begins with "user-".
        waitFor { name.text.startsWith("user-") }
        assertEquals(AccountManager.currentUser()!!.userName, name.text.toString())
    }

    @Test
    fun aCancelledGoogleScreenShowsItsMessageAndClosingTheDialogLeavesTheTab() {
        val home = launchApp()
        // Tab 4 is the tab that startSignedIn expects to become "me". Tapping it while logged out
        // opens the login dialog.
        home.clickTab(4)

        val verify = LoginFlow.openGoogleScreen(home)
        val google = shadowOf(verify).nextStartedActivityForResult.intent
        // A cancelled result carries only a CANCELED status and no account.
        shadowOf(verify).receiveResult(google, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.CANCELED)))
        LoginFlow.returnResult(home, verify)

        assertEquals("cancle", ShadowToast.getTextOfLatestToast())
        val dialog = home.fragment!!.childFragmentManager.findFragmentByTag(LoginDialogHelper.TAG) as LoginDialogFragment
        dialog.requireView().findViewById<TextView>(R.id.login_close)!!.performClick()
        // The 600 ms of looper time let the dialog close and the tab selection settle.
        idleFor(600)
        assertFalse(AccountManager.isLoggedIn())
        // Closing the dialog without logging in leaves the selection on the home tab.
        assertEquals("home", home.selectedKey())
    }

    @Test
    fun afterLogoutTheSameGoogleAccountSignsInAgainAsTheSameUser() {
        val home = LoginFlow.startSignedIn("erin@example.com")
        val userId = AccountManager.currentUser()!!.userId
        var loggedOut = false
        // The callback sets the flag; the wait needs both the flag and the session gone, since
        // either could come first.
        AccountManager.checkLogout(LogoutFrom.Manual) { loggedOut = it }
        waitFor { loggedOut && !AccountManager.isLoggedIn() }

        home.clickTab(4)
        LoginFlow.signIn(home, "erin@example.com")
        idleFor(600)

        assertTrue(AccountManager.isLoggedIn())
        // Signing in with the same Google email must give back the user id the server assigned the
        // first time.
        assertEquals(userId, AccountManager.currentUser()!!.userId)
        assertEquals("me", home.selectedKey())
    }
}
