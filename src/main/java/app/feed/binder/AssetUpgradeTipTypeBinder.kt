/*
 * Binds a header row with an upgrade tip whose action opens the subscribe page through the wallet
 * feature. The view holder registers itself on the binding in init so the layout can call
 * showUpgradeTip. The item carries a visible flag that starts false.
 */
package app.feed.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.refresh.state.ListAdapter
import service.ServiceLocator
import app.subscribe.WalletFeature
import feed.binding.AssetUpgradeTipBinding
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

class AssetUpgradeTipTypeBinder : BaseItemBinder<AssetUpgradeTipTypeBinder.AssetUpgradeTipItem, AssetUpgradeTipTypeBinder.AssetUpgradeTipViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AssetUpgradeTipViewHolder {
        return AssetUpgradeTipViewHolder(AssetUpgradeTipBinding.inflate(inflater, parent, false))
    }

    class AssetUpgradeTipViewHolder(
        val binding: AssetUpgradeTipBinding
    ) : BaseViewHolder<AssetUpgradeTipItem>(binding.root) {

        init {
            binding.viewHolder = this
        }

        fun showUpgradeTip() {
            // Uses itemView's context, so the page is launched from whatever context hosts the
            // list.
            ServiceLocator.getService(WalletFeature::class.java).launchSubscribePage(context = itemView.context)
        }
    }

    class AssetUpgradeTipItem : ListAdapter.HeaderItem {
        // Fixed id of this header item
        override val id: Long
            get() = 146284211L

        val visible = MutableLiveData(false)
    }
}
