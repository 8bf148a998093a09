/*
 * Tests the wallet status fetch and a store purchase through PaymentService against a
 * BackendServer started for each test. Each test runs after an anonymous login that waits for the
 * credit endpoint to be read. Credit balances are set on the server for the logged-in user's id
 * and read back through WalletFeature.
 */
package app.subscribe

import account.event.LogoutFrom
import account.model.UserBean
import android.app.Activity
import android.os.Looper
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import kotlinx.coroutines.runBlocking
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
import service.ServiceLocator

/** The wallet's status and balance from the server, and a store purchase that is never paid. */
@RunWith(RobolectricTestRunner::class)
class WalletStatusTest {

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
    fun walletStatusAndBalanceComeFromTheServer() {
        val user = loginAnonymously()
        // The balance is set after login has finished its own credit read, so only the fetch below
        // can return 350.
        server.setCredits(user.userId!!, 350)
        val wallet = ServiceLocator.get(WalletFeature::class.java)

        val status = runBlocking { wallet.fetchWalletStatus() }!!
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(350, status.points)
        assertEquals(0, status.status)
        // The fetched status equals what the LiveData holds once the main looper is drained.
        assertEquals(status, wallet.walletStatusLiveData().value)
    }

    @Test
    fun aStorePurchaseReportsNotPaidAndLeavesTheBalance() {
        val user = loginAnonymously()
        server.setCredits(user.userId!!, 100)
        // A plain platform Activity, built through setup to resumed, is enough to host the
        // purchase call.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val payment = ServiceLocator.get(PaymentService::class.java)

        val result = runBlocking {
            payment.subscribe(activity, PurchaseRequest.Google, ProductLinkInfo("moss_sub_month", offerId = "month-offer"))
        }

        // The purchase reports failure, and a fresh status fetch still shows the 100 credits set
        // before it.
        assertFalse(result.success)
        assertEquals(100, runBlocking { ServiceLocator.get(WalletFeature::class.java).fetchWalletStatus() }!!.points)
    }

    /**
     * Polls every 10 ms, draining the main looper, until login has answered and the credit
     * endpoint was requested, and throws "timed out" after 10 seconds.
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
