/*
 * Wires the sheet's views to a RechargeView when presenter is assigned: the grid, the adapter, the
 * balance, the pay click and two LiveData observers. All of this wiring happens inside that
 * setter, so lifecycleOwner must already be set.
 */
package wallet.databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeView

/**
 * The views of the credit recharge sheet (layout recharge_dialog, also the recharge page): the packs, the balance, the pay
 * button and the agreement line, bound to the sheet's view model once the presenter is set.
 */
class RechargeDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val privacyTxt: TextView = rootView.findViewById<TextView>(R.id.privacy_txt)!!
    private val productList: RecyclerView = rootView.findViewById<RecyclerView>(R.id.product_list)!!
    private val balanceText: TextView = rootView.findViewById<TextView>(R.id.balance_text)!!
    private val payButton: TextView = rootView.findViewById<TextView>(R.id.pay_button)!!

    var lifecycleOwner: LifecycleOwner? = null

    var presenter: RechargeView? = null
        set(value) {
            field = value
            val presenter = value ?: return
            // Without an owner the presenter is stored but nothing is wired, and setting
            // lifecycleOwner afterwards does not redo it.
            val owner = lifecycleOwner ?: return
            productList.layoutManager = GridLayoutManager(rootView.context, presenter.getSpanCount())
            productList.adapter = presenter.adapter
            val vm = presenter.vm
            // The balance is copied once here, not observed, so a later change to vm.balance shows
            // only if presenter is set again.
            balanceText.text = vm.balance
            vm.items.observe(owner) {
                // Null entries are dropped before the adapter gets the list, and the whole grid
                // then redraws.
                presenter.adapter.items = it.filterNotNull()
                presenter.adapter.notifyDataSetChanged()
            }
            vm.selectedProductTitle.observe(owner) { payButton.text = it }
            payButton.setOnClickListener { presenter.onPayClick() }
        }

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): RechargeDialogBinding = RechargeDialogBinding(view)
    }
}
