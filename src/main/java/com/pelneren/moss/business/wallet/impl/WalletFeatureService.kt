package com.pelneren.moss.business.wallet.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.subscribe.SubscribeParam
import app.subscribe.SubscribeResult
import app.subscribe.WalletFeature
import app.transactions.model.ItemSet
import app.transactions.model.SubscriptionInfo
import app.ui.setEventParams
import coroutine.AppDispatchers
import event.EventModel
import kotlinx.coroutines.withContext
import log.Logger
import service.ServiceBinding
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeDialogFragment
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeActivity
import wallet.action.WalletRepository
import com.pelneren.moss.business.wallet.impl.ui.subscription.SubscribeActivity
import wallet.subscription.ui.SubscribeDetailFragment
import androidx.fragment.app.Fragment

/**
 * The wallet service: reads the user's subscription state from the server and hands out the
 * subscribe screen's result contract. Bound over the no-op [app.subscribe.WalletFeatureImpl].
 */
@ServiceBinding(WalletFeature::class)
class WalletFeatureService : WalletFeature {

    /** The subscription state and the equity that [WalletRepository] last read from the server. */
    override fun walletInfoLiveData(): MutableLiveData<SubscriptionInfo> = WalletRepository.subscribePageInfoFlow

    override fun walletStatusLiveData(): MutableLiveData<ItemSet> = WalletRepository.userEquityFlow

    /** Opens the subscription page where subscribing is open to the user, else the cross-platform notice. */
    override fun launchSubscribePage(
        context: Context?,
        eventModel: EventModel,
        launchFunction: (() -> Unit)?,
    ) = SubscribeActivity.launchPage(context, eventModel, launchFunction)

    /** As above, carrying [param]; a [SubscribeParam.frequencyControl] page opens at most once per the setting's hours. */
    override fun <T : Parcelable> launchSubscribePage(
        context: Context?,
        param: SubscribeParam<T>,
        launchFunction: (() -> Unit)?,
    ) = SubscribeActivity.launchPage(context, param, launchFunction)

    /**
     * The subscribe screen's contract: the param goes in the intent, the screen's result comes
     * back in the data intent; no data intent (back pressed) is a failed result.
     */
    override fun <T : Parcelable> subscribeContract(): ActivityResultContract<SubscribeParam<T>, SubscribeResult<T>> {
        return object : ActivityResultContract<SubscribeParam<T>, SubscribeResult<T>>() {
            override fun createIntent(context: Context, input: SubscribeParam<T>): Intent {
                return subscribeIntent(context).also {
                    it.putExtra(SUBSCRIBE_PARAM_KEY, input)
                    it.setEventParams(input.eventModel)
                }
            }

            override fun parseResult(resultCode: Int, intent: Intent?): SubscribeResult<T> {
                return intent?.getParcelableExtra(SUBSCRIBE_RESULT_KEY) ?: SubscribeResult()
            }
        }
    }

    /** The subscribe tab's page: the subscribed user's plan. */
    override fun createFragment(): Fragment = SubscribeDetailFragment()

    /** Opens the credit recharge sheet on [fm]. */
    override fun onFragmentManagerAttached(fm: FragmentManager) {
        RechargeDialogFragment.show3(fm)
    }

    /** Offers credits: the recharge page. */
    override fun trackEvent(context: Context?, eventModel: EventModel) = RechargeActivity.start(context, eventModel)

    /**
     * Reads the subscription state (GET /v1/api/user/subscription) and posts it; null when the
     * request fails, leaving the last state in place.
     */
    override suspend fun fetchWalletInfo(): SubscriptionInfo? =
        withContext(AppDispatchers.io()) { WalletRepository.fetchUserSubscription() }

    /**
     * Reads the user's equity (GET /v1/api/user/equity: status, title, credit balance) and posts
     * it; null when the request fails, leaving the last status in place.
     */
    override suspend fun fetchWalletStatus(): ItemSet? =
        withContext(AppDispatchers.io()) { WalletRepository.fetchUserEquity() }

    companion object {
        /** The subscribe screen; not in the build yet, so it is named rather than referenced. */
        const val SUBSCRIBE_ACTIVITY = "com.pelneren.moss.business.wallet.impl.ui.subscription.SubscribeActivity"

        const val SUBSCRIBE_PARAM_KEY = "app.subscribe.SubscribeParam"
        const val SUBSCRIBE_RESULT_KEY = "app.subscribe.SubscribeResult"

        private fun subscribeIntent(context: Context): Intent =
            Intent().setClassName(context, SUBSCRIBE_ACTIVITY)
    }
}
