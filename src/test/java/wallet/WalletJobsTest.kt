/*
 * Tests the wallet feature's jobs from the app's start, against a local backend server: sign-in,
 * the subscribe tab's gate, the subscribe page's plans and payments, the recharge page and sheet,
 * paging through the transaction history, and the home page's throttled subscription offer. setUp
 * starts the server, points the network layer at it, signs out and resets the offer's throttle
 * stamp, while tearDown restores the store's answer, signs out and closes the server. Most tests
 * begin with login, which signs in and waits until the credit balance has been read, then call
 * launch, which opens the home activity from the launcher intent. waitFor polls the main looper
 * every 10 ms for up to 20 seconds and fails with the name of the step it was waiting for.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import androidx.recyclerview.widget.RecyclerView
import app.subscribe.OperationResult
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.ui.subscription.SubscribeActivity
import googlepay.GooglePayClient
import wallet.action.WalletRepository
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeDialogFragment
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeItemBinder
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeActivity
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeView
import feed.home.HomeFeedFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeHistoryActivity
import recharge.ui.RechargeHistoryBinder
import recharge.ui.RechargeHistoryListFragment
import org.robolectric.shadows.ShadowToast
import wallet.subscription.ui.SubscriptionCardBinder
import wallet.subscription.ui.SubscribeDetailFragment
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
    /**
     * A getter, so each read goes through the service locator.
     */
    private val wallet get() = ServiceLocator.get(WalletFeature::class.java)
    /**
     * Captured when the test instance is created, before any test replaces it, so tearDown can put
     * back the store's usual answer.
     */
    private val unpaid = GooglePayClient.storeAnswer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
        // No subscription offer made yet (the throttle's stamp outlives a test).
        WalletRepository.lastRemindUserSubscribe = -1L
    }

    @After
    fun tearDown() {
        // Restored first, so a test that made the store pay leaves no paying answer behind.
        GooglePayClient.storeAnswer = unpaid
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * check throws an IllegalStateException naming what once 20 s of real time have passed with
     * the condition still false.
     */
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
        // Subscribing to the dependency module starts the sign-in, and its callback stores the
        // result.
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it }
        // The wait also needs a request to the credit endpoint, since signing in ends by reading
        // the balance; this keeps that read from still running when the test goes on.
        waitFor("login") { result != null && AccountManager.isLoggedIn() && server.requests.any { it.path == "/v1/api/billing/credit" } }
        // The signed-in user, whose userId the tests seed the server with.
        return result!!.data!!
    }

    private fun launch(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Idles once after setup so work posted during start-up runs before the caller looks at
        // the page.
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
        // Status 0 means not subscribed, which is where a new user starts.
        assertEquals(0, wallet.walletInfoLiveData().value!!.subscribeStatus)
        val activity = launch()
        // The home page reads the wallet once more (to offer the subscription); let that read land first.
        waitFor("the home page's wallet read") { server.requests.count { it.path == "/v1/api/user/subscription" } >= 2 }
        // Twenty more rounds of idling and 10 ms sleeps let the reply's handlers run after the
        // request has been seen.
        repeat(20) { idle(); Thread.sleep(10) }

        // A free user: the tab asks for the subscription page and stays put when it is left unpaid.
        activity.clickSubscribeTab()
        // For a free user the tab starts the subscribe page for a result instead of switching
        // tabs.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WalletFeatureService.SUBSCRIBE_ACTIVITY, started.intent.component?.className)
        // The test answers for the page with RESULT_OK and a SubscribeResult carrying
        // ACTION_SUBSCRIBE, after which the home tab stays selected.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(WalletFeatureService.SUBSCRIBE_RESULT_KEY, SubscribeResult<EventModel>(SubscribeCheck.ACTION_SUBSCRIBE)))
        assertEquals("home", activity.fragment!!.viewModel.getSelectedTab()?.key)

        // Subscribed on the server: a wallet refresh reads it and the tab opens the member page.
        server.setSubscribeStatus(user.userId!!, 1)
        // Posting EnabledFlag(true) on the event bus makes the wallet refresh from the server and
        // pick up the status set just above.
        EventBus.getDefault().post(EnabledFlag(true))
        waitFor("subscribed") { wallet.walletInfoLiveData().value?.subscribeStatus == 1 }
        activity.clickSubscribeTab()
        assertEquals("inspiration", activity.fragment!!.viewModel.getSelectedTab()?.key)
        val memberPage = activity.fragment!!.childFragmentManager.findFragmentByTag("inspiration") as SubscribeDetailFragment
        waitFor("the member page") { memberPage.view?.findViewById<TextView>(R.id.detail_title)?.text.toString() == "Member" }
        // The member page's adapter holds two items.
        assertEquals(2, memberPage.adapter.items.size)

        // The member page refreshes the wallet as it opens (its last call reads the credit balance); then
        // logging out clears the wallet.
        waitFor("the member page's refresh") { server.requests.count { it.path == "/v1/api/billing/credit" } >= 2 }
        repeat(20) { idle(); Thread.sleep(10) }
        AccountManager.logoutLocal(LogoutFrom.Manual)
        idle()
        // isLoaded turning false shows that the sign-out reset the wallet state.
        assertFalse(wallet.walletInfoLiveData().value!!.isLoaded)
    }

    /** Signed in as a free user: the subscribe tab's page, opened from the intent the tab asked for, with its plans shown. */
    private fun openSubscribePage(): SubscribeActivity {
        login()
        waitFor("wallet info") { wallet.walletInfoLiveData().value?.isLoaded == true }
        val home = launch()
        home.clickSubscribeTab()
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(SubscribeActivity::class.java, intent).setup().get()
        // Three children appear only after the server's plans arrive and plans() has laid out the
        // list.
        waitFor("plans") { page.plans().childCount == 3 }
        return page
    }

    /**
     * Measures and lays out the list at 1080 by 2000 on each call, so its children exist for the
     * count and card look-ups.
     */
    private fun SubscribeActivity.plans() = findViewById<RecyclerView>(R.id.plan_list)!!.also { it.measure(0, 0); it.layout(0, 0, 1080, 2000) }

    /**
     * Reads the adapter's items rather than the views, so every plan's data and selection state
     * can be seen.
     */
    private fun SubscribeActivity.cards() =
        (findViewById<RecyclerView>(R.id.plan_list)!!.adapter as com.drakeet.multitype.MultiTypeAdapter).items.map { it as SubscriptionCardBinder.Item }

    private fun SubscribeActivity.pay() {
        findViewById<android.view.View>(R.id.subscribe_pay)!!.performClick()
    }

    @Test
    fun theSubscribeTabOpensThePageWithTheServersPlansOneSelected() {
        val page = openSubscribePage()

        val cards = page.cards()
        // The cards keep the order of the server's plan list.
        assertEquals(listOf("moss_sub_week", "moss_sub_month", "moss_sub_year"), cards.map { it.bean.productId })
        // Exactly one plan is selected when the page opens.
        assertEquals(1, cards.count { it.selectedLiveData.value == true })
        // Each card shows its period and the store's price as its unit.
        fun text(card: Int, id: Int) = page.plans().getChildAt(card).findViewById<TextView>(id)!!.text.toString()
        assertEquals(listOf(" / week", " / month", " / year"), (0..2).map { text(it, R.id.period_text) })
        assertTrue((0..2).all { text(it, R.id.unit_text).isNotEmpty() })
        page.plans().getChildAt(2).performClick()
        // Clicking the third card moves the selection to it alone.
        assertEquals(listOf(false, false, true), page.cards().map { it.selectedLiveData.value })
    }

    @Test
    fun payingEndsUnpaidAndLeavesTheWallet() {
        val page = openSubscribePage()
        val userId = AccountManager.currentUser()!!.userId!!

        // With the store's default answer the payment fails, so the page shows recharge_pay_failed
        // and stays open.
        page.pay()
        waitFor("payment failure") { ShadowToast.getTextOfLatestToast() == page.getString(R.string.recharge_pay_failed) }

        assertFalse(page.isFinishing)
        // Every order the server holds for the user still has status 1, and the wallet stays
        // unsubscribed.
        assertTrue(server.orders(userId).all { it.status == 1 })
        assertEquals(0, wallet.walletInfoLiveData().value!!.subscribeStatus)
    }

    @Test
    fun aPaidStoreSeesTheChargePolledToSuccessTheSuccessDialogAndTheWalletChange() {
        val page = openSubscribePage()
        // The store takes the payment and tells the server, which the billing stand-in never does.
        GooglePayClient.storeAnswer = { _, chargeId -> server.confirmStorePayment(chargeId!!); OperationResult(true) }

        page.pay()
        // The page stays open behind the success dialog until the dialog's close button is tapped.
        waitFor("the success dialog") { page.supportFragmentManager.findFragmentByTag("SubscribeSuccessDialogFragment") != null }
        idle()
        assertFalse(page.isFinishing)
        val dialog = page.supportFragmentManager.findFragmentByTag("SubscribeSuccessDialogFragment")!!
        dialog.requireView().findViewById<android.view.View>(R.id.close_iv)!!.performClick()
        waitFor("the page to close") { page.isFinishing }

        assertEquals(page.getString(R.string.recharge_pay_success), ShadowToast.getTextOfLatestToast())
        // The page asked get_charge_status at least once, which is how it saw the payment.
        assertTrue(server.requests.any { it.path == "/v1/api/charge/get_charge_status" })
        waitFor("the subscribed wallet") { wallet.walletInfoLiveData().value?.subscribeStatus == 1 }
    }

    @Test
    fun theFeedsCreditsBarOpensTheRechargePageAndTheAssetTipTheSheetWithThePacksAndTheBalance() {
        val user = login()
        // 350 credits are set on the server, then the refresh event makes the wallet read them.
        server.setCredits(user.userId!!, 350)
        EventBus.getDefault().post(EnabledFlag(true))
        waitFor("the balance") { wallet.walletStatusLiveData().value?.points == 350 }
        val home = launch()
        // Collects every fragment below this one, depth first, since the feed fragment sits deeper
        // than the home fragment's direct children.
        fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }
        waitFor("the feed") { home.fragment!!.all().any { it is HomeFeedFragment } }
        // The feed's binding is cast to FeedDetailBinding to reach tagText, which shows the
        // balance.
        val bar = (home.fragment!!.all().filterIsInstance<HomeFeedFragment>().first().binding as feed.binding.FeedDetailBinding).tagText
        waitFor("the credits bar's balance") { bar.text.toString() == "350" }

        // The credits bar's handler (a free user is offered credits) opens the recharge page.
        home.fragment!!.all().filterIsInstance<HomeFeedFragment>().first().onCreditsBarClick()
        idle()
        val intent = shadowOf(home).nextStartedActivity
        val page = Robolectric.buildActivity(RechargeActivity::class.java, intent).setup().get().fragment!!
        // The asset tip's call opens the recharge sheet.
        wallet.onFragmentManagerAttached(home.supportFragmentManager)
        idle()
        val sheet = home.supportFragmentManager.findFragmentByTag("RechargeDialogFragment") as RechargeDialogFragment
        // Both screens implement RechargeView, so one loop checks the three packs, the single
        // selected pack and the 350 balance on each.
        for (screen in listOf<RechargeView>(page, sheet)) {
            waitFor("the packs") { screen.adapter.items.size == 3 }
            assertEquals(listOf("Starter", "Plus", "Pro"), screen.adapter.items.map { (it as RechargeItemBinder.Item).name })
            assertEquals(1, screen.vm.items.value!!.count { it?.selected?.value == true })
            assertEquals("350", (screen as Fragment).requireView().findViewById<TextView>(R.id.balance_text)!!.text.toString())
        }
    }

    @Test
    fun theTransactionHistoryPagesThroughItsTabs() {
        val user = login()
        // Twenty-five consumption entries of -10 plus one obtained entry of +100, 26 in all.
        repeat(25) { server.addTransaction(user.userId!!, 1, "Video $it", -10) }
        server.addTransaction(user.userId!!, 3, "Welcome gift", 100)
        // No page of the first commit opens the history; it is started as its own start() would.
        val page = Robolectric.buildActivity(RechargeHistoryActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RechargeHistoryActivity::class.java)).setup().get()
        val tabs = page.findViewById<TabLayout>(R.id.history_tabs)!!
        assertEquals(listOf("All", "Consumed", "Purchased", "Obtained"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The lookups assume the pager's fragments are tagged "f" plus their position, so f0 is
        // the All tab and f3 the Obtained tab.
        fun shown(index: Int) = page.fragment!!.childFragmentManager.findFragmentByTag("f$index")
            .let { it as? RechargeHistoryListFragment }?.viewModel?.adapter?.items?.filterIsInstance<RechargeHistoryBinder.RechargeHistoryItem>()

        // The first page holds 20 entries, and the welcome gift, added last, comes first with its
        // amount shown as +100.
        waitFor("the first page") { shown(0)?.size == 20 }
        assertEquals("Welcome gift", shown(0)!!.first().title)
        assertEquals("+100", shown(0)!!.first().amountText)
        (page.fragment!!.childFragmentManager.findFragmentByTag("f0") as RechargeHistoryListFragment).viewModel.loadMore()
        waitFor("the second page") { shown(0)?.size == 26 }

        // Switching to index 3 creates the Obtained list, which holds only the welcome gift.
        page.findViewById<ViewPager2>(R.id.history_pager)!!.currentItem = 3
        waitFor("the obtained tab") { shown(3)?.size == 1 }
        assertEquals("Welcome gift", shown(3)!!.single().title)
    }

    @Test
    fun theHomePageOffersTheSubscriptionOnceWithinTheThrottleWindow() {
        login()
        // Waiting for status 0 makes the home page launch with the wallet status already known.
        waitFor("the wallet status") { wallet.walletStatusLiveData().value?.status == 0 }
        val first = launch()
        // With the throttle stamp reset in setUp, the first launch starts SubscribeActivity.
        waitFor("the offered page") { shadowOf(first).nextStartedActivity?.component?.className == SubscribeActivity::class.java.name }

        // Opened again within the setting's hours: the wallet is read, and no page is offered.
        val asked = server.requests.count { it.path == "/v1/api/user/subscription" }
        val second = launch()
        waitFor("the wallet read") { server.requests.count { it.path == "/v1/api/user/subscription" } > asked }
        repeat(20) { idle(); Thread.sleep(10) }
        // No page is started the second time, because the offer falls inside the throttle window.
        assertNull(shadowOf(second).nextStartedActivity)
    }
}
