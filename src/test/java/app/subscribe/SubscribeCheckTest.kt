/*
 * Tests the wallet's subscription status and the SubscribeCheck gate under Robolectric, against a
 * BackendServer started for each test and reached through the NetworkManager URL property. Each
 * test first logs in anonymously and waits until the wallet refresh that login starts has reached
 * the credit endpoint. Wallet fetches run in runBlocking, and then the main looper is drained so
 * that values posted to LiveData and the gate's answers are delivered.
 */
package app.subscribe

import account.event.LogoutFrom
import account.model.UserBean
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import app.account.AccountManager
import app.module.DependencyModule
import app.ui.ViewModelHost
import backend.BackendServer
import com.pelneren.moss.business.wallet.impl.WalletFeatureService
import com.pelneren.moss.common.ui.activity.BaseActivity
import event.EventModel
import kotlinx.coroutines.runBlocking
import network.manager.NetworkManager
import network.result.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator

/** The wallet's subscription state and the subscribe gate, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscribeCheckTest {

    /**
     * Minimal page the gate can bind to: a fixed page name, no event params, no event model, and a
     * fragment hook that does nothing.
     */
    class HostActivity : BaseActivity(), ViewModelHost<EventModel> {
        override fun pageName(): String = "test_page"
        override fun eventParams(): Map<String, Any> = emptyMap()
        override fun eventModel(): EventModel? = null
        override fun attachFragment(fragment: Fragment) {}
    }

    private lateinit var server: BackendServer
    private val wallet get() = ServiceLocator.get(WalletFeature::class.java)

    @Before
    fun setUp() {
        server = BackendServer.start()
        // The property must be set before any network call so that requests go to this test's
        // server; the local logout clears an account that an earlier test may have left.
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
    fun aNewUserIsReadAsNotSubscribed() {
        loginAnonymously()

        val info = runBlocking { wallet.fetchWalletInfo() }!!
        // Draining the main looper delivers the value posted to the LiveData before the assertions
        // read it.
        shadowOf(Looper.getMainLooper()).idle()

        // A fresh anonymous account reads as status 0, and the fetched info equals what the
        // LiveData now holds.
        assertEquals(0, info.subscribeStatus)
        assertTrue(info.isLoaded)
        assertEquals(info, wallet.walletInfoLiveData().value)
        assertTrue(server.requests.any { it.path == "/v1/api/user/subscription" })
    }

    @Test
    fun gateLetsSubscribedThroughAndAsksOthersToSubscribe() {
        val user = loginAnonymously()
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        val activity = controller.get()
        val check = SubscribeCheck()
        check.bindActivityLifecycle(activity)
        controller.start().resume()
        val results = mutableListOf<Boolean>()

        // Not subscribed: the subscribe screen is asked for, and its answer goes to the action.
        fetch()
        check.sendEvent(EventModel("home")) { results += it }
        // This takes the pending start request off the shadow, so the null check at the end only
        // sees screens asked for after this point.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WalletFeatureService.SUBSCRIBE_ACTIVITY, started.intent.component?.className)
        val param = started.intent.getParcelableExtra<SubscribeParam<*>>(WalletFeatureService.SUBSCRIBE_PARAM_KEY)!!
        assertEquals(SubscribeCheck.ACTION_SUBSCRIBE, param.actionId)
        assertEquals("home", param.eventModel.pageName)
        assertEquals(emptyList<Boolean>(), results)
        // The result carries the same ACTION_SUBSCRIBE id with success false, and the gate passes
        // that false to the action, so results becomes [false].
        shadowOf(activity).receiveResult(
            started.intent, Activity.RESULT_OK,
            Intent().putExtra(WalletFeatureService.SUBSCRIBE_RESULT_KEY, SubscribeResult<EventModel>(SubscribeCheck.ACTION_SUBSCRIBE, success = false))
        )
        assertEquals(listOf(false), results)

        // Subscribed on the server: the action runs at once and no screen is asked for.
        server.setSubscribeStatus(user.userId!!, 1)
        fetch()
        // With status 1 fetched, the callback gets true at once and results grows to [false,
        // true].
        check.sendEvent(EventModel("home")) { results += it }
        assertEquals(listOf(false, true), results)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    private fun fetch() {
        runBlocking { wallet.fetchWalletInfo() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 10 ms, draining the main looper, until login has answered and the credit
     * endpoint was requested; after 10 seconds check throws "timed out". A result without data
     * fails with a null pointer exception.
     */
    private fun loginAnonymously(): UserBean {
        var result: ApiResult<UserBean>? = null
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        // Login also refreshes the wallet in the background (its last call reads the credit balance).
        while (result == null || server.requests.none { it.path == "/v1/api/billing/credit" }) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!.data!!
    }
}
