/*
 * Shows the details of a subscription. The view model takes the title from WalletFeature's status
 * LiveData and every other display field from its shared subscription-info LiveData, and it starts
 * a repository refresh when it is created. createBinding gives the layout this fragment, the view
 * model and the view lifecycle owner. It then registers the fragment with the FragmentEventParams
 * delegate, which answers the event and page-name queries. The click handlers report events tagged
 * with pageName.
 */
package wallet.subscription.ui

import app.analytics.Event
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import app.paging.BaseViewModel
import app.ui.ViewModelHost
import app.subscribe.WalletFeature
import app.transactions.model.SubscriptionInfo
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.business.wallet.impl.ui.subscription.SubscribeDetailActivity
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.isNotNullOrEmpty
import coroutine.AppDispatchers
import fragment.params.FragmentEventParams
import kotlinx.coroutines.launch
import binder.SimpleItemBinder
import service.ServiceLocator
import com.drakeet.multitype.MultiTypeAdapter
import event.EventModel
import wallet.action.WalletRepository
import databinding.EquityItemBinding
import wallet.databinding.SubscribeDetailViewBinding
import java.text.SimpleDateFormat

class SubscribeDetailFragment : BaseFragment(),
    ViewModelHost<EventModel> {

    override fun getLayoutId(): Int {
        return WalletResources.Layouts.subscribeDetailLayout
    }

    override fun onTick() {
        Event("page_view").trackFragment(this)
    }

    override val binding: SubscribeDetailViewBinding?
        get() = super.binding as? SubscribeDetailViewBinding

    /**
     * The layout gets the fragment and the view model so its expressions can reach handlers such
     * as closePage and the LiveData fields. Using viewLifecycleOwner makes those bindings observe
     * only while the view exists.
     */
    override fun createBinding(view: View): ViewBinding {
        return SubscribeDetailViewBinding.bind(view).apply {
            setFragment(this@SubscribeDetailFragment)
            setViewModel(this@SubscribeDetailFragment.viewModel)
            setLifecycleOwner(viewLifecycleOwner)
            this@SubscribeDetailFragment.bindFragment()
        }
    }

    override fun Fragment.bindFragment() {
        pageDelegate.attachFragment(this@bindFragment)
    }

    override val pageName = "subscription_detail_page"

    override val viewModel: SubscribeDetailViewModel by viewModels()

    val adapter: MultiTypeAdapter by lazy { createAdapter() }

    /**
     * This is resolved on first read and then cached, so a read made before the fragment has an
     * activity stays false for good.
     */
    val isSubscribeActivity: Boolean by lazy { activity is SubscribeDetailActivity }

    fun openPlanPage() {
        ServiceLocator.get(WalletFeature::class.java).trackEvent(context, EventModel(pageName))
    }

    /**
     * Records the click event before asking WalletFeature to launch the subscribe page with an
     * EventModel named after this page.
     */
    fun onPlanManageClick() {
        Event("plan_manage_click").trackFragment(this)
        ServiceLocator.get(WalletFeature::class.java).launchSubscribePage(context, EventModel(pageName))
    }

    fun closePage() {
        activity?.finish()
    }

    class SubscribeDetailViewModel : BaseViewModel() {

        private val ymdFormat by lazy { SimpleDateFormat("yyyy/MM/dd") }
        private val mmmFormat by lazy { SimpleDateFormat("MMM.dd yyyy") }

        /**
         * Both date texts use this month-name pattern.
         */
        private val dateFormat = mmmFormat

        /**
         * This is the source for every field below except title. Each mapped LiveData recomputes
         * only while something observes it.
         */
        private val subscriptionState: MutableLiveData<SubscriptionInfo> = ServiceLocator.get(WalletFeature::class.java).walletInfoLiveData()

        val title = ServiceLocator.get(WalletFeature::class.java).walletStatusLiveData().map {
            it.title
        }

        val subtitle = subscriptionState.map {
            it?.detail?.subtitle
        }

        /**
         * A null detail or startTime makes format throw, and runCatching turns that into a null
         * text instead of a crash. endDateText behaves the same way.
         */
        val startDateText = subscriptionState.map {
            runCatching {
                "${ColorUtils.getString(WalletResources.Strings.startDateLabel)}: ${dateFormat.format(it?.detail?.startTime)}"
            }.getOrNull()
        }

        val endDateText = subscriptionState.map {
            runCatching {
                "${ColorUtils.getString(WalletResources.Strings.endDateLabel)}: ${dateFormat.format(it?.detail?.endTime)}"
            }.getOrNull()
        }

        val planName = subscriptionState.map {
            it?.detail?.planName
        }

        /**
         * This is null when there is no detail or equity list. Otherwise each equity is wrapped in
         * an EquityItem, which the adapter's binder renders.
         */
        val items = subscriptionState.map { it?.detail?.equities?.map { EquityItem(it, "1", "1") } }

        val hasPlanName = subscriptionState.map { it?.detail?.planName.isNotNullOrEmpty() }

        /**
         * True only for a positive endTime. For example, an endTime of 0 or a missing endTime
         * gives false.
         */
        val hasValidity = subscriptionState.map { (it?.detail?.endTime != null && it.detail?.endTime!! > 0) }

        /**
         * Runs once per view model instance, on the main dispatcher, when the instance is created.
         */
        init {
            viewModelScope.launch(AppDispatchers.main()) {
                WalletRepository.refreshUserSubInfo()
            }
        }
    }

    override fun eventModel(): EventModel? {
        return pageDelegate.eventModel()
    }

    override fun eventParams(): Map<String, Any> {
        return pageDelegate.eventParams()
    }

    override fun pageName(): String = pageName

    override fun attachFragment(fragment: Fragment) = pageDelegate.attachFragment(fragment)

    /**
     * This is declared below its first use in the source, but it is only read from methods, and
     * those run after construction has initialized it.
     */
    private val pageDelegate: FragmentEventParams<EventModel> = FragmentEventParams<EventModel>()

    companion object {
        // Stable ids let the list match rows across updates. Each EquityItem row binds
        // EquityItemBinding once when it is created and sets its description text on every bind.
        private fun createAdapter(): MultiTypeAdapter {
            return MultiTypeAdapter().apply {
                this.setHasStableIds(true)
                register(EquityItem::class.java, SimpleItemBinder(
                    itemLayoutId = WalletResources.Layouts.equityItemLayout,
                    onCreate = {
                        setBinding(EquityItemBinding.bind(itemView))
                    },
                    onBind = { data, _ ->
                        (binding as EquityItemBinding).tvDescription.text = data.desc
                    }
                ))
            }
        }
    }
}
