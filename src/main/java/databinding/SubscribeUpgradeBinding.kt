package databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import wallet.subscription.ui.SubscribeUpgradeDialogFragment

/**
 * The plan-change sheet (layout dialog_subscribe_upgrade): when the change takes effect, the
 * current and the new plan, the price (symbol, whole part, cents), the deduction and the bonus
 * credits; confirm and close call the sheet.
 */
class SubscribeUpgradeBinding private constructor(private val rootView: View) : ViewBinding {
    private val titleText: TextView = rootView.findViewById(R.id.upgrade_title)!!
    private val planText: TextView = rootView.findViewById(R.id.upgrade_current_plan)!!
    private val newPlanText: TextView = rootView.findViewById(R.id.upgrade_new_plan)!!
    private val priceText: TextView = rootView.findViewById(R.id.upgrade_price)!!
    private val deductText: TextView = rootView.findViewById(R.id.upgrade_deduct)!!
    private val bonusText: TextView = rootView.findViewById(R.id.upgrade_bonus)!!

    var lifecycleOwner: LifecycleOwner? = null

    fun setFragment(fragment: SubscribeUpgradeDialogFragment) {
        titleText.text = fragment.title
        planText.text = fragment.planName
        newPlanText.text = fragment.renewalDate
        priceText.text = fragment.priceParts.joinToString("")
        deductText.text = fragment.deductAmount
        bonusText.text = fragment.bonusAmount
        rootView.findViewById<View>(R.id.upgrade_confirm)!!.setOnClickListener { fragment.confirm() }
        rootView.findViewById<View>(R.id.upgrade_close)!!.setOnClickListener { fragment.dismissDialog() }
    }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): SubscribeUpgradeBinding = SubscribeUpgradeBinding(view)
    }
}
