package wallet.subscription.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import app.subscribe.EnabledFlag
import app.subscribe.PurchaseRequest
import app.subscribe.SubscribeParam
import app.subscribe.SubscribeResult
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.WalletFeatureService
import com.pelneren.moss.common.util.ColorUtils
import coroutine.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import wallet.action.Status
import wallet.action.WalletRepository

/**
 * The subscription page (hosted by SubscribeActivity): the server's plans as cards, exactly one
 * selected, and the pay button that subscribes to the selected plan through the store. A paid
 * subscription refreshes the wallet, shows the subscribe-success dialog and, once it closes, ends
 * the page with a successful [SubscribeResult].
 */
class SubscribeFragment : BaseFragment() {

    /** The page's state, shared with the plan pages of the activity. */
    class SubscribeViewModel : ViewModel() {
        /** The plan groups, each with its plan cards. */
        val productList = MutableLiveData<List<SubscribePageItem>>()
        val selectedPlan = MutableLiveData<SubscriptionCardBinder.Item>()
        val title = MutableLiveData<String?>()

        fun load() {
            viewModelScope.launch(AppDispatchers.io()) {
                val (pages, pageTitle) = WalletRepository.getSubscribePageInfoList() ?: return@launch
                title.postValue(pageTitle)
                productList.postValue(pages)
            }
        }
    }

    private val subscribeViewModel by activityViewModels<SubscribeViewModel>()
    private val adapter = MultiTypeAdapter()

    override fun getLayoutId(): Int = R.layout.wallet_subscribe_fragment

    override fun createBinding(view: View): ViewBinding {
        val binder = SubscriptionCardBinder()
        binder.registerServiceKotlin(SubscriptionCardBinder.ItemClickListener::class, SubscriptionCardBinder.ItemClickListener { select(it) })
        adapter.register(SubscriptionCardBinder.Item::class.java, binder)
        view.findViewById<RecyclerView>(R.id.plan_list)!!.also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        val title = view.findViewById<TextView>(R.id.subscribe_title)!!
        subscribeViewModel.title.observe(viewLifecycleOwner) { title.text = it.orEmpty() }
        subscribeViewModel.productList.observe(viewLifecycleOwner) { pages ->
            val plans = pages.flatMap { it.subscribeButtons }
            adapter.items = plans
            // The server's preselected plan (or the first) is the one selected card.
            (plans.firstOrNull { it.selectedLiveData.value == true } ?: plans.firstOrNull())?.let { select(it) }
            adapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.subscribe_pay)!!.setOnClickListener { pay() }
        if (subscribeViewModel.productList.value == null) subscribeViewModel.load()
        return ViewBinding { view }
    }

    /** Selects [item] and clears every other card, so that exactly one stays selected. */
    fun select(item: SubscriptionCardBinder.Item) {
        adapter.items.forEach { (it as? SubscriptionCardBinder.Item)?.selectedLiveData?.value = it == item }
        subscribeViewModel.selectedPlan.value = item
        adapter.notifyDataSetChanged()
    }

    private fun pay() {
        val plan = subscribeViewModel.selectedPlan.value ?: return
        val activity = requireActivity()
        lifecycleScope.launch {
            val result = withContext(AppDispatchers.io()) {
                WalletRepository.subscribe(activity, PurchaseRequest.Google, plan.bean, null)
            }
            if (result.status != Status.Success) {
                ColorUtils.showToast(R.string.recharge_pay_failed)
                return@launch
            }
            ColorUtils.showToast(R.string.recharge_pay_success)
            EventBus.getDefault().post(EnabledFlag(true))
            val param = arguments?.getParcelable<SubscribeParam<Parcelable>>(WalletFeatureService.SUBSCRIBE_PARAM_KEY)
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(WalletFeatureService.SUBSCRIBE_RESULT_KEY,
                SubscribeResult<Parcelable>(param?.actionId ?: -1, success = true)))
            // The subscribe-success dialog; the page ends when it closes.
            parentFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    if (f is SubscribeSuccessDialogFragment && !activity.isChangingConfigurations) activity.finish()
                }
            }, false)
            SubscribeSuccessDialogFragment.show(parentFragmentManager)
        }
    }
}
