package wallet.databinding

import android.view.View
import androidx.viewbinding.ViewBinding

/** The transaction list page (layout fragment_paging_list); the list itself is set up by ListFragment. */
class RechargeHistoryListBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): RechargeHistoryListBinding = RechargeHistoryListBinding(view)
    }
}
