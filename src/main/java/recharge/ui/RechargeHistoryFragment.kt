/*
 * Shows a tab strip over a ViewPager2 with one page per Tab entry. The pager's adapter builds each
 * page's list fragment from the entry at its position, and TabLayoutMediator labels each tab from
 * the same entry, so tabs and pages both follow the enum's declaration order.
 */
package recharge.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.paging.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.common.util.ColorUtils

/** The credit transaction history (RechargeHistoryActivity): one paged list per [Tab]. */
class RechargeHistoryFragment : BaseFragment() {

    /** The kinds of transactions a tab lists, with its title. */
    enum class Tab(val titleRes: Int) {
        /**
         * The declaration order is the tab order: All sits at position 0 and Obtained at position
         * 3.
         */
        All(R.string.transactions_all),
        Consumed(R.string.transactions_consumed),
        Purchased(R.string.transactions_purchased),
        Obtained(R.string.transactions_obtained),
    }

    override fun getLayoutId(): Int = R.layout.recharge_history_fragment

    override fun createBinding(view: View): ViewBinding {
        val pager = view.findViewById<ViewPager2>(R.id.history_pager)!!
        // The adapter is built on this fragment, so its pages live in this fragment's child
        // fragment manager and follow its lifecycle.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = Tab.entries.size

            override fun createFragment(position: Int): Fragment = RechargeHistoryListFragment.newInstance(Tab.entries[position])
        }
        // attach() comes after the pager has its adapter, because the mediator reads the adapter's
        // item count to build the tabs.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.history_tabs)!!, pager) { tab, position ->
            tab.text = ColorUtils.getString(Tab.entries[position].titleRes)
        }.attach()
        return ViewBinding { view }
    }
}
