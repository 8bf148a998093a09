/*
 * Renders one credit pack. Its texts are copied when executePendingBindings runs, while selection
 * is tracked live through a forever-observer on the item's selected LiveData. The item setter
 * moves that observer from the old item to the new one.
 */
package wallet.databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeItemBinder

/** The views of one credit pack cell (layout recharge_item): name, credits, price, selected or not. */
class RechargeItemBinding private constructor(private val rootView: View) : ViewBinding {
    val container: View = rootView.findViewById<View>(R.id.container)!!
    private val nameText: TextView = rootView.findViewById<TextView>(R.id.name_text)!!
    private val countText: TextView = rootView.findViewById<TextView>(R.id.count_text)!!
    private val priceText: TextView = rootView.findViewById<TextView>(R.id.price_text)!!

    var lifecycleOwner: LifecycleOwner? = null

    var handler: RechargeItemBinder.ViewHolder? = null
        set(value) {
            field = value
            // The lambda captures value, so a null handler leaves a click listener that does
            // nothing rather than no listener at all.
            rootView.setOnClickListener { value?.onBuyClicked() }
        }

    /** Shows whether the bound pack is the selected one, as its selected flag changes. */
    private val selectedObserver = Observer<Boolean> { container.isSelected = it == true }

    var item: RechargeItemBinder.Item? = null
        set(value) {
            field?.selected?.removeObserver(selectedObserver)
            field = value
            // Set item to null to release the observer. Attaching also delivers the current
            // selected value at once, so the cell shows the right state before any change arrives.
            value?.selected?.observeForever(selectedObserver)
        }

    /** Shows the bound pack now. */
    fun executePendingBindings() {
        val item = item ?: return
        nameText.text = item.name
        nameText.visibility = if (item.hasName) View.VISIBLE else View.GONE
        // A pack with a bonus shows its bonus text in place of the plain count.
        countText.text = if (item.hasBonus) item.bonusText else item.formattedCount
        priceText.text = item.formattedPrice
    }

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): RechargeItemBinding = RechargeItemBinding(view)
    }
}
