/*
 * Turns recharge offers into list rows. onCreateViewHolder inflates recharge_item into a
 * ViewHolder that shares the binder's RechargeDelegate. Each Item precomputes its display values
 * from a CreditCombo and its ProductPriceItem. bindItem gives the Item to the data binding and
 * takes the row background from the delegate, and the buy handler passes the bound Item back
 * through selectItem.
 */
package com.pelneren.moss.business.wallet.impl.ui.recharge

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.common.util.ColorUtils
import wallet.databinding.RechargeItemBinding
import java.text.NumberFormat
import list.ListItem
import app.transactions.model.CreditCombo
import app.transactions.model.ProductPriceItem

class RechargeItemBinder(private val listener: RechargeDelegate) :
    BaseItemBinder<RechargeItemBinder.Item, RechargeItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recharge_item, parent, false)
        return ViewHolder(view, listener)
    }

    class Item(val bean: CreditCombo, val productItem: ProductPriceItem) : ListItem {
        val selected = MutableLiveData(false)
        val formattedPrice = productItem.formPrice
        val name = bean.name
        val hasName = bean.name.isNotEmpty()
        /**
         * A bonus that isn't numeric counts as 0, and a null count yields 0. For example, count
         * 100 with bonus "20" formats as "120".
         */
        val formattedCount: String? =
            NumberFormat.getNumberInstance().format(bean.count?.plus((bean.bonus.toLongOrNull() ?: 0L)) ?: 0L)
        val hasBonus = (bean.bonus.toLongOrNull() ?: 0L) > 0
        // Count followed by "+bonus", with the bonus part shown in the accent color.
        val bonusText: CharSequence?
            get()  {
                val text = "+${bean.bonus}"
                return SpannableString("${bean.count}$text").also {
                    // For count 100 and bonus 20 the text is "100+20", so the accent span covers
                    // indices 3 to 6.
                    val index = it.indexOf(text)
                    if (index > -1) {
                        it.setSpan(
                            ForegroundColorSpan(ColorUtils.getColor(R.color.accentColor)),
                            index,
                            index + text.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        /**
         * Item doesn't override hashCode, so the id follows object identity, and a rebuilt Item
         * for the same offer may get a different id.
         */
        override val id: Long
            get() = this.hashCode().toLong()
    }

    class ViewHolder(v: View, private val listener: RechargeDelegate) :
        BaseViewHolder<Item>(v) {
        private val binding = RechargeItemBinding.bind(v)

        init {
            // If the context isn't a LifecycleOwner, this is null and the layout won't observe
            // LiveData such as selected.
            binding.lifecycleOwner = v.context as? LifecycleOwner
            binding.handler = this
        }

        override fun bindItem(item: Item) {
            super.bindItem(item)
            binding.container.setBackgroundResource(listener.getLayoutId())
            binding.item = item
            // Applies the new item at once, so a recycled row doesn't show the previous item's
            // values.
            binding.executePendingBindings()
        }

        fun onBuyClicked() {
            // Does nothing if no item has been bound yet.
            binding.item?.let { listener.selectItem(it) }
        }
    }
}
