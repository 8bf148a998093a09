/*
 * Declares the contract for a subscription (wallet) feature. It covers two observable streams for
 * subscription info and item status, launching the subscribe page, building a fragment and an
 * activity-result contract, event tracking, and one-shot suspend fetches. Only the two LiveData
 * accessors, the EventModel-based launchSubscribePage and onFragmentManagerAttached are abstract.
 * Every other member has a default body that does nothing or returns a placeholder.
 */
package app.subscribe

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.transactions.model.ItemSet
import app.transactions.model.SubscriptionInfo
import event.EventModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * 订阅功能接口
 */
interface WalletFeature {

    companion object {
        const val tag = "WalletTag"
    }

    /**
     * Returns a MutableLiveData, so callers can observe it and also post to it.
     */
    fun walletInfoLiveData(): MutableLiveData<SubscriptionInfo>


    fun walletStatusLiveData(): MutableLiveData<ItemSet>


    /**
     * 拉起钱包支付流程
     *
     * @param context 上下文，可以为null
     * @param launchFunction 当钱包页面决定拉起后的回调方法，这里不提供要求拉起与否的结果
     */
    fun launchSubscribePage(
        context: Context?,
        eventModel: EventModel = EventModel(""),
        launchFunction: (() -> Unit)? = null,
    )

    /**
     * 拉起订阅页面
     */
    fun <T : Parcelable> launchSubscribePage(
        context: Context?,
        param: SubscribeParam<T>,
        launchFunction: (() -> Unit)? = null,
    ) {
    }


    /**
     * 创建订阅页面
     */
    fun createFragment(): Fragment {
        // The default is a bare Fragment with no content.
        return Fragment()
    }

    /**
     * 创建支付页面调用的contract
     */
    fun <T : Parcelable> subscribeContract(): ActivityResultContract<SubscribeParam<T>, SubscribeResult<T>> {
        // The default contract ignores its input. createIntent builds an empty Intent, and
        // parseResult discards resultCode and intent and returns a default SubscribeResult.
        return object : ActivityResultContract<SubscribeParam<T>, SubscribeResult<T>>() {
            override fun createIntent(context: Context, input: SubscribeParam<T>): Intent {
                return Intent()
            }

            override fun parseResult(resultCode: Int, intent: Intent?): SubscribeResult<T> {
                return SubscribeResult()
            }
        }
    }

    fun onFragmentManagerAttached(fm: FragmentManager)

    /**
     * 上报事件
     */
    fun trackEvent(context: Context?, eventModel: EventModel) {
    }

    /**
     * 单次触发订阅状态刷新的方法
     */
    suspend fun fetchWalletInfo(): SubscriptionInfo? = null

    /**
     * Both fetch defaults return null. The promotion default below returns a Deferred already
     * completed with false, so an await resumes at once.
     */
    suspend fun fetchWalletStatus(): ItemSet? = null


    /**
     * 拉使用订阅主品改造的营销页面
     */
    suspend fun tryLaunchPromotionPage(
        context: Context,
        force: Boolean = false,
        source: String,
    ): Deferred<Boolean>? = CompletableDeferred<Boolean>().apply { complete(false) }

    /**
     * 尝试关闭静默promotion的页面
     */
    fun dismissPage(context: Context?) {

    }
}
