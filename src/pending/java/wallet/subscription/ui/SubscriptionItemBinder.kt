/*
 * Renders subscription products in a list. The binder inflates each row and wraps it in a holder
 * that data-binds a SubscriptionItem. Each item wraps a ProductBean and a ProductItem2. The price
 * suffix is fixed when the item is constructed, while the status label follows beanLive, so
 * setting a new bean there updates the label but not the suffix or the id.
 */
package wallet.subscription.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.transactions.model.ProductBean
import app.transactions.model.ProductItem2
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.ColorUtils
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import item.ListItem
import wallet.databinding.SubscriptionItemBinding

class SubscriptionItemBinder(private val fragment: SubscribePageFragment) : BaseItemBinder<SubscriptionItemBinder.SubscriptionItem, SubscriptionItemBinder.SubscriptionViewHolder>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): SubscriptionViewHolder {
        val itemView = inflater.inflate(WalletResources.Layouts.subscriptionItemLayout, parent, false)
        return SubscriptionViewHolder(itemView, fragment)
    }

    class SubscriptionViewHolder(view: View, private val fragment: SubscribePageFragment) : BaseViewHolder<SubscriptionItem>(view) {
        /**
         * The binding observes through the fragment's view lifecycle owner, so holders must be
         * created while the fragment's view exists.
         */
        private val binding: SubscriptionItemBinding = SubscriptionItemBinding.bind(view).apply {
            this.setLifecycleOwner(fragment.viewLifecycleOwner)
            this.setHolder(this@SubscriptionViewHolder)
        }

        override fun bindItem(item: SubscriptionItem) {
            super.bindItem(item)
            binding.setItem(item)
            // Applies the new item at once rather than on the next frame, so the row does not
            // briefly show the previous item's values.
            binding.executePendingBindings()
        }

        fun onBindEmpty() {
            // Intentionally does nothing.
        }
    }

    class SubscriptionItem (
        val bean: ProductBean,
        val productItem: ProductItem2
    ) : ListItem {

        val beanLive = MutableLiveData(bean)

        val selectedLive = MutableLiveData(false)

        val productTitle = productItem.title

        /**
         * Read once from the constructor bean. A periodType of 1 or 2 selects its own label and
         * any other value selects a generic one, each in the form " / label".
         */
        val priceSuffix = when (bean.periodType) {
            1L -> " / ${ColorUtils.getString(WalletResources.Strings.periodType1)}"
            2L -> " / ${ColorUtils.getString(WalletResources.Strings.periodType2)}"
            else -> " / ${ColorUtils.getString(WalletResources.Strings.periodTypeOther)}"
        }

        /**
         * Only status 7 or 8 gets text; any other status gives an empty label.
         */
        val statusLabel: LiveData<String> = beanLive.map {
            when (it.status) {
                7L -> ColorUtils.getString(WalletResources.Strings.statusLabel7)
                8L -> ColorUtils.getString(WalletResources.Strings.statusLabel8)
                else -> ""
            }
        }

        /**
         * When bean.id is null this falls back to the instance's hashCode, so two items built from
         * equal data can get different ids.
         */
        override val id: Long
            get() = bean.id ?: hashCode().toLong()
    }
}
