/*
 * WalletFeatureImpl, annotated with ServiceBinding2 against WalletFeature, owns two LiveData
 * instances and returns the same instance on every accessor call, so all observers see anything
 * posted. Its launch and fragment-manager hooks only show a toast. Every other member keeps the
 * interface default.
 */
package app.subscribe

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.transactions.model.ItemSet
import app.transactions.model.SubscriptionInfo
import com.pelneren.moss.common.util.ColorUtils
import event.EventModel
import service.ServiceBinding2

@ServiceBinding2(WalletFeature::class)
class WalletFeatureImpl : WalletFeature {
    private val walletInfoState = MutableLiveData<SubscriptionInfo>()
    private val walletStatusState = MutableLiveData<ItemSet>()

    override fun walletInfoLiveData(): MutableLiveData<SubscriptionInfo> = walletInfoState

    override fun walletStatusLiveData(): MutableLiveData<ItemSet> = walletStatusState

    override fun launchSubscribePage(
        context: Context?,
        eventModel: EventModel,
        launchFunction: (() -> Unit)?,
    ) {
        ColorUtils.showToast("功能暂不支持")
    }


    override fun onFragmentManagerAttached(fm: FragmentManager) {
        ColorUtils.showToast("功能暂不支持")
    }
}
