/*
 * Asks the user to confirm account deletion in a bottom sheet that a touch outside cannot close.
 * Both buttons log the same event, told apart by clk_type: "2" for cancel and "1" for confirm.
 * Confirm shows a loading state and hands off to AccountManager.checkLogoff. Its callback shows a
 * result toast, finishes the host only on success, and hides the loading state in both cases.
 */
package setting.account

import app.account.AccountManager
import app.analytics.Event
import android.view.View
import androidx.viewbinding.ViewBinding
import bindings.DeleteAccountBinding
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import ui.dialog.BaseBottomSheetDialogFragment

class DeleteAccountConfirmDialog : BaseBottomSheetDialogFragment() {

    override val cancelableOutside: Boolean = false

    override val layoutResId: Int = R.layout.delete_account_dialog

    override fun getTheme(): Int {
        return R.style.DeleteAccountDialog
    }

    override val binding: DeleteAccountBinding? get() {
        return super.binding as? DeleteAccountBinding
    }

    override fun createBinding(view: View): ViewBinding {
        val bind = DeleteAccountBinding.bind(view)
        bind.setFragment(this)
        bind.lifecycleOwner = viewLifecycleOwner
        // Tints the dialog window's navigation bar; the ?. calls skip this when no dialog or
        // window exists yet.
        dialog?.window?.navigationBarColor = ColorUtils.getColor(this, R.color.delete_account_navigation_bar)
        return bind
    }

    fun onCancelClick() {
        Event("delete_account_confirm_click").putString("clk_type", "2").trackFragment(this)
        FragmentUtils.dismiss(this)
    }

    fun onConfirmClick() {
        Event("delete_account_confirm_click").putString("clk_type", "1").trackFragment(this)
        showLoading(this)
        AccountManager.checkLogoff { success, code -> onConfirmResult(success, code) }
    }

    private fun onConfirmResult(success: Boolean, code: Int) {
        if (success) {
            ColorUtils.showToast(R.string.delete_account_success)
            FragmentUtils.finish(this)
        } else {
            ColorUtils.showToast(R.string.delete_account_failed)
        }
        hideLoading(this)
    }
}
