/*
 * Wraps the delete-account dialog's view and wires its confirm and cancel buttons to the dialog's
 * handlers, with no observing of its own.
 */
package bindings

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import setting.account.DeleteAccountConfirmDialog

/** Binding of layout delete_account_dialog: confirm and cancel call the dialog's handlers. */
class DeleteAccountBinding private constructor(private val rootView: View) : ViewBinding {

    var lifecycleOwner: LifecycleOwner? = null

    /**
     * The buttons do nothing until this runs after bind; each lookup throws if the layout lacks
     * that id, and calling it again replaces both listeners.
     */
    fun setFragment(value: DeleteAccountConfirmDialog) {
        rootView.findViewById<View>(R.id.delete_account_confirm)!!.setOnClickListener { value.onConfirmClick() }
        rootView.findViewById<View>(R.id.delete_account_cancel)!!.setOnClickListener { value.onCancelClick() }
    }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View) = DeleteAccountBinding(view)
    }
}
