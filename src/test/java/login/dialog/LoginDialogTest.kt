package login.dialog

import account.event.LogoutFrom
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.AccountManager
import backend.BackendServer
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pelneren.moss.R
import com.pelneren.moss.account.verify.LoginVerifyActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import home.databinding.HomeBinding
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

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
    fun theMeTabSignsInWithGoogleAndShowsTheServersProfile() {
        val home = launch()
        home.clickTab(4)
        assertEquals("home", home.selectedKey())

        LoginFlow.signIn(home, "alice@example.com")
        home.idle(600)

        assertTrue(AccountManager.isLoggedIn())
        assertTrue(server.requests.any { it.path == "/v1/api/user/login" })
        assertEquals("me", home.selectedKey())
        val name = home.findViewById<TextView>(com.pelneren.moss.business.user.impl.R.id.user_name)!!
        assertEquals(AccountManager.currentUser()!!.userName, name.text.toString())
        assertTrue(name.text.startsWith("user-"))
    }

    @Test
    fun aCancelledGoogleScreenShowsItsMessageAndClosingDeclines() {
        val home = launch()
        home.clickTab(4)

        val verify = LoginFlow.openGoogleScreen(home)
        val google = shadowOf(verify).nextStartedActivityForResult.intent
        shadowOf(verify).receiveResult(google, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.CANCELED)))
        LoginFlow.returnResult(home, verify)

        assertEquals("cancle", ShadowToast.getTextOfLatestToast())
        val dialog = home.fragment!!.childFragmentManager.findFragmentByTag(LoginDialogHelper.TAG) as LoginDialogFragment
        dialog.requireView().findViewById<TextView>(R.id.login_close)!!.performClick()
        home.idle(600)
        assertFalse(AccountManager.isLoggedIn())
        assertEquals("home", home.selectedKey())
    }

    private fun launch(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { it.idle(0) }
    }

    private fun HomeActivity.selectedKey() = fragment!!.viewModel.getSelectedTab()?.key

    private fun HomeActivity.clickTab(index: Int) {
        (fragment!!.binding as HomeBinding).tabContainer.getChildAt(index).performClick()
        idle(600)
    }

    private fun Activity.idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Plays the user through the login dialog that a gated action opened over [host]. */
    object LoginFlow {
        /** Taps the dialog's Google button and opens the verification screen it asked for. */
        fun openGoogleScreen(host: HomeActivity): LoginVerifyActivity {
            val dialog = host.fragment!!.childFragmentManager.findFragmentByTag(LoginDialogHelper.TAG) as LoginDialogFragment
            dialog.requireView().findViewById<TextView>(R.id.login_google)!!.performClick()
            val request = shadowOf(host).nextStartedActivityForResult.intent
            val verify = Robolectric.buildActivity(LoginVerifyActivity::class.java, request).setup().get()
            // One Tap cannot start without Play services, so the delegate opens Google's sign-in screen.
            waitFor { shadowOf(verify).peekNextStartedActivityForResult() != null }
            return verify
        }

        /** Picks the Google account [email] on Google's screen, as the user would there. */
        fun signIn(host: HomeActivity, email: String) {
            val verify = openGoogleScreen(host)
            val google = shadowOf(verify).nextStartedActivityForResult.intent
            val account = GoogleSignInAccount.zaa(email, "id-token-of-$email", email, email, null, null, null,
                Long.MAX_VALUE / 1000, email, emptySet())
            shadowOf(verify).receiveResult(google, Activity.RESULT_OK,
                Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
            returnResult(host, verify)
        }

        /** Waits for the verification screen to finish and hands its result to [host]. */
        fun returnResult(host: HomeActivity, verify: LoginVerifyActivity) {
            waitFor { verify.isFinishing }
            shadowOf(host).receiveResult(verify.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 20_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
