/*
 * Finds a transaction row's three text views once and copies the bound item's title, time and
 * amount into them. Setting item alone shows nothing until executePendingBindings runs.
 */
package wallet.databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import recharge.ui.RechargeHistoryBinder

/** One transaction row (layout recharge_history_item): title, time and signed amount. */
class ItemRechargeHistoryBinding private constructor(private val rootView: View) : ViewBinding {
    private val titleText: TextView = rootView.findViewById<TextView>(R.id.title_text)!!
    private val timeText: TextView = rootView.findViewById<TextView>(R.id.time_text)!!
    private val amountText: TextView = rootView.findViewById<TextView>(R.id.amount_text)!!

    var item: RechargeHistoryBinder.RechargeHistoryItem? = null

    /** Shows the bound transaction now. */
    fun executePendingBindings() {
        // With item null every text becomes empty, so a reused row never keeps a previous
        // transaction's values.
        titleText.text = item?.title.orEmpty()
        timeText.text = item?.time.orEmpty()
        amountText.text = item?.amountText.orEmpty()
    }

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ItemRechargeHistoryBinding = ItemRechargeHistoryBinding(view)
    }
}
