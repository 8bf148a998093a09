/*
 * Binds the subscribed-plan page in three steps that must run in order. setFragment wires the list
 * and buttons, setViewModel stores the model, and setLifecycleOwner reads both to set the close
 * button and start observing. Each observer writes one view, and null values are shown as empty
 * text.
 */
package wallet.databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import wallet.subscription.ui.SubscribeDetailFragment

/**
 * The subscribed user's page (layout wallet_subscribe_detail): the plan's title, subtitle, name,
 * period and what it includes, the plan button and (in its own activity) a close button.
 */
class SubscribeDetailViewBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Every lookup throws on bind if the layout lacks the id.
     */
    private val titleText: TextView = rootView.findViewById<TextView>(R.id.detail_title)!!
    private val subtitleText: TextView = rootView.findViewById<TextView>(R.id.detail_subtitle)!!
    private val planNameText: TextView = rootView.findViewById<TextView>(R.id.detail_plan_name)!!
    private val startDateText: TextView = rootView.findViewById<TextView>(R.id.detail_start_date)!!
    private val endDateText: TextView = rootView.findViewById<TextView>(R.id.detail_end_date)!!
    private val equityList: RecyclerView = rootView.findViewById<RecyclerView>(R.id.detail_equities)!!
    private val manageButton: View = rootView.findViewById<View>(R.id.detail_manage)!!
    private val closeButton: View = rootView.findViewById<View>(R.id.detail_close)!!

    private var fragment: SubscribeDetailFragment? = null
    private var viewModel: SubscribeDetailFragment.SubscribeDetailViewModel? = null

    fun setFragment(fragment: SubscribeDetailFragment) {
        this.fragment = fragment
        equityList.layoutManager = LinearLayoutManager(rootView.context)
        // The list shares the fragment's adapter; the items observer below fills it.
        equityList.adapter = fragment.adapter
        manageButton.setOnClickListener { fragment.onPlanManageClick() }
        closeButton.setOnClickListener { fragment.closePage() }
    }

    /**
     * Only stores the model; nothing is observed until setLifecycleOwner is called afterwards.
     */
    fun setViewModel(viewModel: SubscribeDetailFragment.SubscribeDetailViewModel) {
        this.viewModel = viewModel
    }

    /** Shows the view model's values for as long as [owner] lives. */
    fun setLifecycleOwner(owner: LifecycleOwner) {
        // Without a view model this returns before anything is shown, and a later setViewModel
        // does not start observing.
        val vm = viewModel ?: return
        // Decided once here from the fragment, so setFragment must come first; with no fragment
        // the close button stays gone.
        closeButton.visibility = if (fragment?.isSubscribeActivity == true) View.VISIBLE else View.GONE
        vm.title.observe(owner) { titleText.text = it.orEmpty() }
        vm.subtitle.observe(owner) { subtitleText.text = it.orEmpty() }
        vm.planName.observe(owner) { planNameText.text = it.orEmpty() }
        vm.hasPlanName.observe(owner) { planNameText.visibility = if (it) View.VISIBLE else View.GONE }
        vm.startDateText.observe(owner) { startDateText.text = it.orEmpty() }
        vm.endDateText.observe(owner) { endDateText.text = it.orEmpty() }
        // Start and end dates are shown or hidden together, following hasValidity.
        vm.hasValidity.observe(owner) {
            startDateText.visibility = if (it) View.VISIBLE else View.GONE
            endDateText.visibility = startDateText.visibility
        }
        vm.items.observe(owner) {
            // A null list clears the adapter, and the whole list then redraws.
            fragment?.adapter?.items = it.orEmpty()
            fragment?.adapter?.notifyDataSetChanged()
        }
    }

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): SubscribeDetailViewBinding = SubscribeDetailViewBinding(view)
    }
}
