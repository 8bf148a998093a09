/*
 * Finds a plan card's views once by id and renders a SubscriptionCardBinder.Item into them.
 * Setting item moves a forever-observer from the old item's text LiveData to the new item's. Every
 * change re-runs executePendingBindings, which reads all values afresh rather than just the one
 * that changed. bind is the only way to create an instance.
 */
package wallet.databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.common.util.ColorUtils
import wallet.subscription.ui.SubscriptionCardBinder

/** The views of one plan card (layout item_subscription_card) and the plan bound to them. */
class ColumnInstance private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup throws at bind time if the layout lacks the id, so a missing view fails at once
     * instead of on first render.
     */
    private val badgeText: TextView = rootView.findViewById<TextView>(R.id.badge_text)!!
    private val nameText: TextView = rootView.findViewById<TextView>(R.id.name_text)!!
    private val priceText: TextView = rootView.findViewById<TextView>(R.id.price_text)!!
    private val periodText: TextView = rootView.findViewById<TextView>(R.id.period_text)!!
    private val unitText: TextView = rootView.findViewById<TextView>(R.id.unit_text)!!
    private val trialLabelText: TextView = rootView.findViewById<TextView>(R.id.trial_label_text)!!

    /** The card's inner padding. */
    var paddingSize: Int = 0
    /** Shows the bound plan again as its period, unit, badge or trial texts change. */
    private val textObserver = Observer<Any?> { executePendingBindings() }

    /**
     * observeForever is not tied to a lifecycle, so this setter is the only release: set item to
     * null (or to another item) to detach. Attaching dispatches each source's current value at
     * once, so one assignment can run executePendingBindings up to six times.
     */
    var item: SubscriptionCardBinder.Item? = null
        set(value) {
            field?.texts()?.forEach { it.removeObserver(textObserver) }
            field = value
            value?.texts()?.forEach { it.observeForever(textObserver) }
        }

    /**
     * Name and selection are not in this list, so changes to them show only on the next explicit
     * executePendingBindings call.
     */
    private fun SubscriptionCardBinder.Item.texts() =
        listOf(periodTextLiveData, unitTextLiveData, badgeLabelLiveData, badgeVisibleLiveData, trialLabelLiveData, trialVisibleLiveData)

    override fun getRoot(): View = rootView

    /** A click on the card goes to [holder]. */
    fun setViewHolder(holder: SubscriptionCardBinder.ViewHolder) {
        rootView.setOnClickListener { holder.notifyItemClicked() }
    }

    /** Shows the bound plan now: its texts, and whether it is the selected one. */
    fun executePendingBindings() {
        val item = item ?: return
        rootView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        nameText.text = item.nameLiveData.value.orEmpty()
        priceText.text = item.priceSpan
        periodText.text = item.periodTextLiveData.value.orEmpty()
        unitText.text = item.unitTextLiveData.value.orEmpty()
        badgeText.text = item.badgeLabelLiveData.value.orEmpty()
        badgeText.visibility = if (item.badgeVisibleLiveData.value == true) View.VISIBLE else View.GONE
        trialLabelText.text = item.trialLabelLiveData.value.orEmpty()
        trialLabelText.visibility = if (item.trialVisibleLiveData.value == true) View.VISIBLE else View.GONE
        rootView.isSelected = item.selectedLiveData.value == true
        rootView.setBackgroundColor(ColorUtils.getColor(if (rootView.isSelected) R.color.wallet_card_selected else R.color.wallet_card_normal))
    }

    companion object {
        @JvmStatic
        fun bind(view: View): ColumnInstance = ColumnInstance(view)
    }
}
