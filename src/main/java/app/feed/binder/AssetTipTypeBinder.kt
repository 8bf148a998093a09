/*
 * Binds a header row that shows an asset tip, from which the user can open the creation flow or
 * the wallet feature. The view holder hands itself to the data binding in init so the layout can
 * reach its methods. The item's visible LiveData starts false.
 */
package app.feed.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.analytics.Event
import app.creation.CreateFlow
import app.refresh.state.ListAdapter
import service.ServiceLocator
import app.subscribe.WalletFeature
import com.pelneren.moss.common.util.FragmentUtils
import feed.binding.AssetTipBinding
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

class AssetTipTypeBinder : BaseItemBinder<AssetTipTypeBinder.AssetTipItem, AssetTipTypeBinder.AssetTipViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AssetTipViewHolder {
        return AssetTipViewHolder(AssetTipBinding.inflate(inflater, parent, false))
    }

    class AssetTipViewHolder(
        val binding: AssetTipBinding
    ) : BaseViewHolder<AssetTipItem>(binding.root) {

        init {
            binding.viewHolder = this
        }

        fun openMembership() {
            ServiceLocator.getService(CreateFlow::class.java).createConfig().open()
        }

        fun showMembershipDialog() {
            // The click is tracked against itemView, with state set to 2, before any fragment
            // lookup.
            Event("get_membership_top_btn_click", mutableMapOf("state" to 2)).trackView(itemView)
            // When no fragment hosts the item view, or it has no child fragment manager, only the
            // tracked event happens.
            FragmentUtils.findFragment(itemView)?.childFragmentManager?.let { fm ->
                ServiceLocator.getService(WalletFeature::class.java).onFragmentManagerAttached(fm)
            }
        }
    }

    class AssetTipItem : ListAdapter.HeaderItem {
        // Fixed id of this header item
        override val id: Long
            get() = -650191985L

        val visible = MutableLiveData(false)
    }
}
