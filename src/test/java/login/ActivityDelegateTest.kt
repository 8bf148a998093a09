/*
 * Tests, under Robolectric, that the login gate of ActivityDelegate defers a gated action until
 * login answers and runs it at once once logged in. Each test starts its own BackendServer, points
 * NetworkManager at it through a system property and logs out locally, and teardown undoes all
 * three. GatedPage gets UserApi by delegation to an ActivityDelegate whose navigator is the
 * LoginScreen object. LoginScreen records each request and answers it by subscribing to the login
 * service. Because that answer comes back on the main looper after a background request, the test
 * pumps the looper with waitFor.
 */
package login

import account.event.LogoutFrom
import android.os.Looper
import android.os.Parcelable
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import app.account.AccountManager
import app.module.DependencyModule
import app.paging.BaseFragment
import app.ui.LoginConfig
import backend.BackendServer
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.R
import network.manager.NetworkManager
import network.result.isSuccess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login gate: a gated action runs at once when logged in, and after login when not. */
@RunWith(RobolectricTestRunner::class)
class ActivityDelegateTest {

    /** In place of the login screen (none is in the build): keeps what it is asked, logs in anonymously. */
    object LoginScreen : LoginNavigator {
        /**
         * LoginScreen is an object, so this list outlives a single test, and setUp clears it. Each
         * entry pairs the fragment manager the screen would be shown in with the params it was
         * given.
         */
        val asked = mutableListOf<Pair<FragmentManager, LoginParams<*>>>()

        override fun <T : Parcelable> showLogin(fm: FragmentManager, loginParams: LoginParams<T>, callback: ((Boolean) -> Unit)?) {
            asked += fm to loginParams
            // The !! fails at once if no service is registered for DependencyModule. The callback
            // gets true only when the login result is a success; with a null callback the login
            // still runs.
            AccountManager.getService(DependencyModule::class)!!.subscribe { callback?.invoke(it.isSuccess()) }
        }

        override fun <T : Parcelable> createLoginContract(): ActivityResultContract<LoginParams<T>, LoginResultParams<T>> = LoginContract()
        /**
         * These are left empty because this test checks only showLogin.
         */
        override fun reset() {}
        override fun showLogoffDialog(fm: FragmentManager, onLogoff: () -> Unit) {}
        override fun showLogoutDialog(fm: FragmentManager, onLogout: () -> Unit) {}
    }

    /**
     * checkLogin and getHostContext come from UserApi and are forwarded to this ActivityDelegate,
     * whose lambda hands it LoginScreen in place of a real navigator.
     */
    class GatedPage : BaseFragment(), UserApi by ActivityDelegate({ LoginScreen }) {
        override fun getLayoutId() = R.layout.fragment_state_page
        // The binding's root is simply the inflated view, since the page needs no generated
        // binding.
        override fun createBinding(view: View) = ViewBinding { view }
        override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            bindRouter()
        }
    }

    class PageActivity : ContainerActivity<GatedPage>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = GatedPage()
    }

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Starting logged out matters: otherwise checkLogin would run its action at once and
        // LoginScreen.asked would stay empty.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        LoginScreen.asked.clear()
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun gatedActionRunsAfterLoginWhenLoggedOutAndAtOnceWhenLoggedIn() {
        val activity = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        // setup() creates, starts and resumes the activity; idling then runs posted main-looper
        // work so the fragment is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.fragment!!
        val answers = mutableListOf<Boolean>()

        // Logged out: the login screen is asked for over the page; the action waits for its answer.
        page.checkLogin(from = "video_home_page") { answers += it }
        assertEquals(1, LoginScreen.asked.size)
        assertSame(page.childFragmentManager, LoginScreen.asked[0].first)
        // The from string is carried as the entrance of the LoginConfig that LoginScreen receives
        // as its params' data.
        assertEquals(LoginConfig(entrance = "video_home_page"), LoginScreen.asked[0].second.data)
        assertTrue(answers.isEmpty())

        waitFor { answers.isNotEmpty() }
        assertEquals(listOf(true), answers)
        assertTrue(AccountManager.isLoggedIn())
        // The delegate's host context is the activity hosting the page.
        assertSame(activity, page.getHostContext())

        // Logged in: the action runs at once and no login screen is asked for.
        page.checkLogin(LoginConfig("like")) { answers += it }
        assertEquals(listOf(true, true), answers)
        // Still one request, which shows the second checkLogin never reached LoginScreen.
        assertEquals(1, LoginScreen.asked.size)
    }

    /** The login answers on the main looper after its request on a background thread. */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline is 10 s; check throws IllegalStateException with "timed out" once it
        // passes.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives the background request time to move before the looper is idled
            // again.
            Thread.sleep(10)
        }
    }
}
