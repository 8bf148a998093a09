/*
 * Keeps the wallet state in WalletRepository in step with account events. On login it refreshes
 * subscription info, then posts a task to MainHandler that passes subscribePageInfoFlow to
 * observeWhen. That call uses a filter that needs a non-null subscription field and an action that
 * may open the subscribe page. On logout it resets the credit products, page info and equity to
 * empty values, and it pushes new objects into the flows so observers see the reset.
 */
package wallet.action

import account.event.LoginFrom
import account.event.LogoutFrom
import account.listener.AccountListener
import account.model.UserBean
import app.common.util.AppFrontBackHelper
import app.common.util.MainHandler
import app.common.util.observeWhen
import event.EventModel
import app.subscribe.SubscribeParam
import app.subscribe.WalletFeature
import app.transactions.model.ItemSet
import app.transactions.model.SubscriptionInfo
import com.pelneren.moss.business.wallet.impl.ui.subscription.SubscribeActivity
import service.ServiceLocator

class SubscriptionListener : AccountListener {

    override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
        WalletRepository.refreshUserSubInfo()
        runSubscriptionCheck()
    }

    override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
        // Fields and flows are cleared directly, with no network call.
        WalletRepository.creditProductList = emptyList()

        WalletRepository.subscribePageInfoFlow.value = SubscriptionInfo()

        // The field is assigned first, so the field and the flow then hold the same ItemSet
        // instance.
        WalletRepository.userEquityData = ItemSet()
        WalletRepository.userEquityFlow.value = WalletRepository.userEquityData
    }

    fun runSubscriptionCheck() {
        // Observation is posted to MainHandler instead of being started inside the login callback.
        MainHandler.post { observeSubscription() }
    }

    companion object {

        private fun hasSubscriptionInfo(info: SubscriptionInfo?): Boolean {
            // A null info and a null subscription field both fail the filter, while false passes
            // it.
            return info?.subscription != null
        }

        // Opens the subscribe page unless one is already in the activity stack
        private fun showLoginIfMissing(info: SubscriptionInfo) {
            // Only an explicit true opens the page, so a false that passed the filter does nothing
            // here.
            if (info.subscription == true) {
                // Entries are references read with get(), so a cleared reference never counts as a
                // match.
                val foundActivity = AppFrontBackHelper.activityStack.firstOrNull { it.get() is SubscribeActivity }
                if (foundActivity == null) {
                    ServiceLocator.get(WalletFeature::class.java)
                        .launchSubscribePage(
                            AppFrontBackHelper.currentActivity,
                            SubscribeParam(
                                eventModel = EventModel("login"),
                                frequencyControl = true
                            )
                        )
                }
            }
        }

        private fun observeSubscription() {
            WalletRepository.subscribePageInfoFlow.observeWhen(
                { hasSubscriptionInfo(it) },
                { showLoginIfMissing(it) }
            )
        }
    }
}
