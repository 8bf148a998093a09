package wallet

import account.event.LogoutFrom
import account.model.UserBean
import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.account.AccountManager
import app.module.DependencyModule
import app.subscribe.EnabledFlag
import app.subscribe.SubscribeCheck
import app.subscribe.SubscribeResult
import app.subscribe.WalletFeature
import backend.BackendServer
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.pelneren.moss.business.wallet.impl.WalletFeatureService
import event.EventModel
import home.databinding.HomeBinding
import network.manager.NetworkManager
import network.result.ApiResult
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator
import java.time.Duration

/** The wallet's jobs from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {

    private lateinit var server: BackendServer
    private val wallet get() = ServiceLocator.get(WalletFeature::class.java)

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

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun login(): UserBean {
        var result: ApiResult<UserBean>? = null
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it }
        waitFor("login") { result != null && AccountManager.isLoggedIn() && server.requests.any { it.path == "/v1/api/billing/credit" } }
        return result!!.data!!
    }

    private fun launch(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun HomeActivity.clickSubscribeTab() {
        (fragment!!.binding as HomeBinding).tabContainer.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    @Test
    fun theWalletFollowsTheUserAndGatesTheSubscribeTab() {
        val user = login()
        // Signing in reads the wallet: no page asks for it.
        waitFor("wallet info") { wallet.walletInfoLiveData().value?.isLoaded == true }
        assertEquals(0, wallet.walletInfoLiveData().value!!.subscribeStatus)
        val activity = launch()

        // A free user: the tab asks for the subscription page and stays put when it is left unpaid.
        activity.clickSubscribeTab()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WalletFeatureService.SUBSCRIBE_ACTIVITY, started.intent.component?.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(WalletFeatureService.SUBSCRIBE_RESULT_KEY, SubscribeResult<EventModel>(SubscribeCheck.ACTION_SUBSCRIBE)))
        assertEquals("home", activity.fragment!!.viewModel.getSelectedTab()?.key)

        // Subscribed on the server: a wallet refresh reads it and the tab opens the member page.
        server.setSubscribeStatus(user.userId!!, 1)
        EventBus.getDefault().post(EnabledFlag(true))
        waitFor("subscribed") { wallet.walletInfoLiveData().value?.subscribeStatus == 1 }
        activity.clickSubscribeTab()
        assertEquals("inspiration", activity.fragment!!.viewModel.getSelectedTab()?.key)

        // Logging out clears the wallet.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        idle()
        assertFalse(wallet.walletInfoLiveData().value!!.isLoaded)
    }
}
