/*
 * Fills one offer row when item is set and highlights it while its checked LiveData is true. The
 * row is added to a container by its caller, since inflate attaches it to no parent.
 */
package wallet.databinding

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.ui.offer.SpecialOfferFragment

/**
 * One offer row of the special offer page (layout special_offer_sub_item): title, price with its
 * period, description and label; checked rows are highlighted, and a tap selects the row.
 */
class SubItemBinding private constructor(private val rootView: View) : ViewBinding {
    private val titleText: TextView = rootView.findViewById(R.id.offer_item_title)!!
    private val priceText: TextView = rootView.findViewById(R.id.offer_item_price)!!
    private val descriptionText: TextView = rootView.findViewById(R.id.offer_item_description)!!
    private val labelText: TextView = rootView.findViewById(R.id.offer_item_label)!!

    var fragment: SpecialOfferFragment? = null

    /**
     * Must be set before item, because the item setter reads it only once; if set later, the
     * checked highlight is never observed.
     */
    var lifecycleOwner: LifecycleOwner? = null

    var item: SpecialOfferFragment.ViewModel.SubItem? = null
        set(value) {
            field = value
            // A null item leaves the previous texts and click listener in place.
            value ?: return
            titleText.text = value.title
            priceText.text = value.highlightedPrice
            priceText.append(value.period)
            descriptionText.text = value.description
            labelText.text = value.discountLabel
            // fragment is read at click time, so it may be set after item.
            rootView.setOnClickListener { fragment?.onItemClick(value) }
            lifecycleOwner?.let { owner ->
                value.checked.observe(owner) { rootView.setBackgroundColor(if (it == true) CHECKED_COLOR else Color.TRANSPARENT) }
            }
        }

    override fun getRoot(): View = rootView

    companion object {
        private val CHECKED_COLOR = Color.rgb(0x3A, 0x2A, 0x4A)

        /**
         * With no parent, the root's layout attributes are not turned into layout params; the
         * container the row is added to supplies them.
         */
        fun inflate(inflater: LayoutInflater): SubItemBinding =
            SubItemBinding(inflater.inflate(R.layout.special_offer_sub_item, null, false))
    }
}
