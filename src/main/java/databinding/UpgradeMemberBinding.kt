/*
 * Wires the upgrade dialog's two buttons to the dialog it is given; lifecycleOwner is only stored.
 */
package databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import upgrade.UpgradeMemberDialog

/** The upgrade dialog's layout: its upgrade and close buttons. */
class UpgradeMemberBinding private constructor(private val root: View) : ViewBinding {
    var lifecycleOwner: LifecycleOwner? = null
    var fragment: UpgradeMemberDialog? = null
        set(value) {
            field = value
            // The buttons are looked up again on each assignment and must exist. A null fragment
            // still sets listeners, but taps then do nothing.
            root.findViewById<View>(R.id.upgrade_member_upgrade)!!.setOnClickListener { value?.onUpgradeClicked() }
            root.findViewById<View>(R.id.upgrade_member_close)!!.setOnClickListener { value?.dismissSelf() }
        }

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = UpgradeMemberBinding(view)
    }
}
