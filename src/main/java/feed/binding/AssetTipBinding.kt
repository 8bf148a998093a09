/*
 * Inflates the tip layout and sends its two buttons to the view holder set last: the open button
 * calls openMembership and the membership button calls showMembershipDialog.
 */
package feed.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.feed.binder.AssetTipTypeBinder
import com.pelneren.moss.business.feed.impl.R

/** Binding of layout asset_tip: its open and membership buttons call the holder. */
class AssetTipBinding private constructor(private val rootView: View) : ViewBinding {

    var viewHolder: AssetTipTypeBinder.AssetTipViewHolder? = null
        set(value) {
            field = value
            // Both buttons must exist in the layout, since the lookups assert non-null. The
            // listeners hold the holder given here, so a null holder leaves them inert.
            rootView.findViewById<View>(R.id.btn_tip_open)!!.setOnClickListener { value?.openMembership() }
            rootView.findViewById<View>(R.id.btn_tip_membership)!!.setOnClickListener { value?.showMembershipDialog() }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): AssetTipBinding =
            AssetTipBinding(inflater.inflate(R.layout.asset_tip, parent, attach))
    }
}
