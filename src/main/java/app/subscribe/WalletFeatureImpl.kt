package app.subscribe

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.transactions.model.ItemSet
import app.transactions.model.SubscriptionInfo
import com.pelneren.moss.common.util.toast
import event.EventModel
import service.ServiceBinding

@ServiceBinding(WalletFeature::class)
class WalletFeatureImpl : WalletFeature {
    /**
     * Nothing in this class posts to these, so observers get a value only if a caller sets one.
     */
    private val walletInfoState = MutableLiveData<SubscriptionInfo>()
    private val walletStatusState = MutableLiveData<ItemSet>()

    override val walletInfoLiveData: MutableLiveData<SubscriptionInfo>
        get() = walletInfoState

    override val walletStatusLiveData: MutableLiveData<ItemSet>
        get() = walletStatusState

    override fun launchSubscribePage(
        context: Context?,
        eventModel: EventModel,
        launchFunction: (() -> Unit)?,
    ) {
        // Only this overload shows the toast. The SubscribeParam overload keeps the interface's
        // empty default, so it does nothing and never calls launchFunction.
        toast("功能暂不支持")
    }


    override fun onFragmentManagerAttached(fm: FragmentManager) {
        toast("功能暂不支持")
    }
}
