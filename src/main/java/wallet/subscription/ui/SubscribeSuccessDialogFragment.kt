/*
 * Shows a dialog confirming a subscription, with a close button that dismisses it and an upgrade
 * button that dismisses it and then dispatches a "home" action through the ActionHandler obtained
 * from ServiceLocator. Both clicks are wired with debounced listeners when the binding is created.
 */
package wallet.subscription.ui

import home.action.ActionHandler
import home.action.HomeAction
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.clickWithDebounce
import com.pelneren.moss.common.util.dismissSafely
import databinding.SubscribeSuccessBinding
import service.ServiceLocator
import ui.dialog.BaseDialogFragment
import app.common.util.DensityUtils

class SubscribeSuccessDialogFragment : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager) {
            SubscribeSuccessDialogFragment().show(fm, "SubscribeSuccessDialogFragment")
        }
    }

    override val layoutResId = WalletResources.Layouts.dialog_subscribe_success

    override val binding get() = super.binding as? SubscribeSuccessBinding

    override fun createBinding(view: View) = SubscribeSuccessBinding.bind(view).apply {
        closeIv.clickWithDebounce {
            this@SubscribeSuccessDialogFragment.onCloseClicked(it)
        }
        upgradeTv.clickWithDebounce {
            this@SubscribeSuccessDialogFragment.onUpgradeClicked(it)
        }
        // The window is stretched to full width with 40dp of horizontal padding on the decor view,
        // so the content sits 40dp in from each screen edge; nothing changes when there is no
        // dialog window.
        dialog?.window?.let {
            it.decorView.setPadding(DensityUtils.dpToPx(40), 0, DensityUtils.dpToPx(40), 0)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun onCloseClicked(view: View) {
        this@SubscribeSuccessDialogFragment.dismissSafely()
    }

    fun onUpgradeClicked(view: View) {
        this@SubscribeSuccessDialogFragment.dismissSafely()
        ServiceLocator.load(ActionHandler::class.java).handleAction(context, HomeAction("home"))
    }
}
