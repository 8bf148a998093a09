/*
 * Wraps an already inflated item view and looks up its description once; bind inflates nothing,
 * and the forced non-null lookup makes a layout without tv_description fail as soon as it is
 * bound.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R

/** One line of what a plan includes (layout wallet_equity_item). */
class EquityItemBinding private constructor(private val rootView: View) : ViewBinding {
    val tvDescription: TextView = rootView.findViewById<TextView>(R.id.tv_description)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): EquityItemBinding = EquityItemBinding(view)
    }
}
