package login.dialog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import account.model.UserBean
import app.account.AccountManager
import app.module.DependencyModule
import network.result.ApiResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.pelneren.moss.R
import com.pelneren.moss.account.verify.LoginVerifyActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import home.databinding.HomeBinding
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Base64

/**
 * Signs in through the anonymous login the app registers by default, and waits until the session
 * stands. A late reply of an earlier test's server may end the session at once: then it signs in again.
 */
fun signInAnonymously() {
    var result: ApiResult<UserBean>? = null
    var done = false
    AccountManager.getService(DependencyModule::class)!!.subscribe { result = it; done = true }
    val deadline = System.currentTimeMillis() + 20_000
    while (!done || !AccountManager.isLoggedIn()) {
        check(!done || result?.data != null) { "login failed: ${result?.error}" }
        check(System.currentTimeMillis() < deadline) { "login timed out" }
        if (done && !AccountManager.isLoggedIn()) {
            done = false
            AccountManager.getService(DependencyModule::class)!!.subscribe { result = it; done = true }
        }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Starts the app from its launch intent. */
fun launchApp(): HomeActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idleFor(0) }
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun HomeActivity.selectedKey() = fragment!!.viewModel.getSelectedTab()?.key

fun HomeActivity.clickTab(index: Int) {
    (fragment!!.binding as HomeBinding).tabContainer.getChildAt(index).performClick()
    idleFor(600)
}

/** Idles the main thread until [condition] holds (background work may have to finish first). */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Plays the user through the login dialog that a gated action opened over [host]. */
object LoginFlow {
    /** Starts the app, taps the me tab and signs in there as [email]: the app is left on the me tab. */
    fun startSignedIn(email: String): HomeActivity {
        val home = launchApp()
        home.clickTab(4)
        signIn(home, email)
        idleFor(600)
        check(home.selectedKey() == "me") { "the me tab did not open after login" }
        return home
    }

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
        // Google's ID token is a JSON Web Token that names the account's email.
        val idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"sub\":\"$email\",\"email\":\"$email\"}".toByteArray()) + "."
        val account = GoogleSignInAccount.zaa(email, idToken, email, email, null, null, null,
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
}
