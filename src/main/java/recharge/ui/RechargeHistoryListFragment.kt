/*
 * Shows one tab's recharge transactions as a paged list. The fragment reads the tab from its
 * arguments, builds RechargeHistoryViewModel through the factory, and registers
 * RechargeHistoryBinder as the adapter's row type. loadPageData fetches one page from
 * WalletRepository and keeps pageIndex pointing at the next page. fetchPage wraps a page's raw
 * items as RechargeHistoryItem rows.
 */
package recharge.ui

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.paging.EmptyState
import app.refresh.state.ListFragment
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshStrategy
import app.transactions.model.TransactionBean
import network.result.isSuccess
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.ColorUtils
import list.ListItem
import app.refresh.state.RefreshComponent
import recharge.ui.RechargeHistoryFragment.Tab
import wallet.action.WalletRepository
import wallet.databinding.RechargeHistoryListBinding

class RechargeHistoryListFragment : ListFragment() {

    override fun getLayoutId() = WalletResources.Layouts.RECHARGE_HISTORY_LIST

    /**
     * A missing argument, or one that is not a Tab, falls back to Tab.All. The factory lambda only
     * runs when the view model is first created.
     */
    override val viewModel: RechargeHistoryViewModel  by viewModels {
        val tab = (arguments?.getSerializable(ARG_TAB) as? Tab) ?: Tab.All
        RechargeHistoryViewModel.ViewModelFactory(tab)
    }

    override val pageState: RefreshStrategy = RefreshStrategy(true)

    companion object {

        // newInstance and viewModels both go through this constant, so the key's text can change
        // without breaking either.
        const val ARG_TAB = "PARAM_TAB"

        fun newInstance(
            tab: Tab,
        ): RechargeHistoryListFragment {
            val fragment = RechargeHistoryListFragment()
            // bundleOf stores the Tab as Serializable, which is why it is read back with
            // getSerializable.
            fragment.arguments = bundleOf(
                ARG_TAB to tab,
            )
            return fragment
        }
    }

    override fun createBinding(view: View): ViewBinding {
        return RechargeHistoryListBinding.bind(view)
    }

    override val binding: RechargeHistoryListBinding?
        get() = super.binding as? RechargeHistoryListBinding

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(RechargeHistoryBinder.RechargeHistoryItem::class.java, RechargeHistoryBinder())
    }

    class RechargeHistoryViewModel(val tab: Tab) : ListViewModel() {

        override var emptyConfig: EmptyState = EmptyState(
            subTitle = ColorUtils.getString(WalletResources.Strings.NO_RECORDS),
            icon = ColorUtils.getDrawable(WalletResources.Drawables.EMPTY_ICON)
        )

        override var canLoadMore = true

        /**
         * This is the zero-based index of the next page to request.
         */
        private var pageIndex = 0

        override suspend fun loadPageData(
            pageData: LoadParams,
            isAppend: Boolean,
            params: Bundle?
        ): PageData {
            // A refresh starts again from the first page.
            if (pageData is RefreshComponent) pageIndex = 0
            val result = WalletRepository.fetchTransactions(tab, pageIndex)

            // The index only advances on success. If the load of page 1 fails, the next call asks
            // for page 1 again.
            if(result.isSuccess()) pageIndex++

            return PageData(
                success = result.isSuccess(),
                hasMore = result?.data?.hasMore ?: false,
                items = result?.data?.transactions ?: emptyList()
            )
        }

        override suspend fun fetchPage(result: PageData, pageData: LoadParams): List<ListItem> {
           // Every item must be a TransactionBean, or the cast throws ClassCastException.
           return result.items.map { RechargeHistoryBinder.RechargeHistoryItem(it as TransactionBean) }
        }

        class ViewModelFactory(private val type: Tab) : ViewModelProvider.Factory {
            /**
             * modelClass is ignored, and the result is always a RechargeHistoryViewModel for the
             * tab given to the factory.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return RechargeHistoryViewModel(type) as T
            }
        }
    }
}
