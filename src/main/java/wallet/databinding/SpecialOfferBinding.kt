/*
 * Connects the offer page's buttons to a SpecialOfferFragment and its countdown text to the
 * fragment's view model. Observing starts only once both viewModel and lifecycleOwner are set, in
 * either order, since both setters call observe.
 */
package wallet.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.ui.offer.SpecialOfferFragment

/**
 * The views of the special offer page (layout special_offer): the countdown (mm:ss), the offers'
 * rows in [itemContainer], and the close and subscribe buttons, which call the fragment.
 */
class SpecialOfferBinding private constructor(private val rootView: View) : ViewBinding {
    val itemContainer: LinearLayout = rootView.findViewById(R.id.item_container)!!
    private val countdownText: TextView = rootView.findViewById(R.id.offer_countdown)!!

    var fragment: SpecialOfferFragment? = null
        set(value) {
            field = value
            // The !! lookups throw when fragment is set if the layout lacks either button.
            rootView.findViewById<View>(R.id.offer_close)!!.setOnClickListener { value?.onCloseClick() }
            rootView.findViewById<View>(R.id.offer_subscribe)!!.setOnClickListener { value?.onSubscribeClick() }
        }

    var viewModel: SpecialOfferFragment.ViewModel? = null
        set(value) { field = value; observe() }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) { field = value; observe() }

    private fun observe() {
        val model = viewModel ?: return
        val owner = lifecycleOwner ?: return
        model.countdownSeconds.observe(owner) {
            // Redrawn on each countdown tick from the current minute and second texts, each "00"
            // when null: minutes "04" with seconds unset gives "04:00".
            countdownText.text = "${model.minutesText.value ?: "00"}:${model.secondsText.value ?: "00"}"
        }
        // These empty observers only make the two texts active for owner; their values are read in
        // the countdown observer above.
        model.minutesText.observe(owner) {}
        model.secondsText.observe(owner) {}
    }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): SpecialOfferBinding = SpecialOfferBinding(view)
    }
}
