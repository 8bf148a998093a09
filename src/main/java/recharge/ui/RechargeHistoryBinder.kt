/*
 * Turns each TransactionBean into a list row and shows it. RechargeHistoryItem works out the
 * title, the formatted time and the signed amount text once, when it is built. The view holder
 * inflates the recharge-history layout and hands the item to its data binding.
 */
package recharge.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import app.transactions.model.TransactionBean
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.ColorUtils
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.ListItem
import wallet.databinding.ItemRechargeHistoryBinding
import java.text.SimpleDateFormat

class RechargeHistoryBinder : BaseItemBinder<RechargeHistoryBinder.RechargeHistoryItem, RechargeHistoryBinder.RechargeHistoryViewHolder>() {

    class RechargeHistoryItem(val bean: TransactionBean) : ListItem {

        val title = bean.title

        /**
         * The time is null when formatting throws, for example when bean.time is neither a Date
         * nor a Number, because runCatching swallows the exception.
         */
        val time = runCatching { dateFormat.format(bean.time) }.getOrNull()

        /**
         * Positive amounts get an explicit plus sign, so 50 becomes "+50", while -20 stays "-20"
         * and 0 stays "0". A null amount leaves the text null.
         */
        val amountText = bean.amount?.let { if(it > 0) "+$it" else "$it" }


        companion object {

            private val dateTimeFormatLazy = lazy {
                SimpleDateFormat("yyyy-MM-dd HH:mm")
            }

            private val longDateFormatLazy = lazy {
                SimpleDateFormat ("MMM.dd yyyy HH:mm")
            }

            private val dateTimeFormat by dateTimeFormatLazy

            private val longDateFormat by longDateFormatLazy

            /**
             * Reading longDateFormat here runs its lazy initializer as soon as the companion is
             * loaded. Every item then formats its time with the "MMM.dd yyyy HH:mm" pattern.
             */
            private val dateFormat = longDateFormat

           
        }


        /**
         * The id comes from hashCode rather than from any field of the transaction, so two items
         * built from the same bean only share an id if their hashCode matches.
         */
        override val id: Long
            get() = hashCode().toLong()


    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RechargeHistoryViewHolder {
        val view = inflater.inflate(WalletResources.Layouts.RECHARGE_HISTORY_ITEM, parent, false)
        return RechargeHistoryViewHolder(view)
    }


    class RechargeHistoryViewHolder(view: View) :
        BaseViewHolder<RechargeHistoryItem>(view) {

        val binding = ItemRechargeHistoryBinding.bind(view)

        /**
         * executePendingBindings pushes the new item into the views during this bind instead of on
         * a later frame, so a recycled row is not measured while it still shows the previous item.
         */
        override fun bindItem(data: RechargeHistoryItem) {
            super.bindItem(data)
            binding.item = data
            binding.executePendingBindings()
        }
    }


}
