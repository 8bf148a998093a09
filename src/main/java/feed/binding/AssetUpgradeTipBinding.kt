/*
 * Inflates the upgrade tip layout and makes its whole root a tap target that asks the current view
 * holder to show the upgrade tip.
 */
package feed.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.feed.binder.AssetUpgradeTipTypeBinder
import com.pelneren.moss.business.feed.impl.R

/** Binding of layout asset_upgrade_tip: a tap shows the upgrade offer. */
class AssetUpgradeTipBinding private constructor(private val rootView: View) : ViewBinding {

    var viewHolder: AssetUpgradeTipTypeBinder.AssetUpgradeTipViewHolder? = null
        set(value) {
            field = value
            // The listener holds this holder. Setting a new holder replaces the listener, and null
            // makes taps do nothing.
            rootView.setOnClickListener { value?.showUpgradeTip() }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): AssetUpgradeTipBinding =
            AssetUpgradeTipBinding(inflater.inflate(R.layout.asset_upgrade_tip, parent, attach))
    }
}
