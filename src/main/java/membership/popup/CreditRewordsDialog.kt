/*
 * A bottom sheet whose text comes from an Args value stored in its arguments. show() puts Args
 * under ARGS_KEY, sets the two callbacks and shows the dialog under TAG. The binding receives the
 * dialog, args and lifecycle owner, and onViewCreated2 fills the content text. A view event is
 * logged on start and a click event in confirm(). onConfirm runs only from confirm(), while
 * onDismiss runs when the fragment is destroyed.
 */
package membership.popup

import app.analytics.Event
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.util.safeDismiss
import databinding.PopupBinding
import kotlinx.parcelize.Parcelize
import ui.dialog.BaseBottomSheetDialogFragment

/**
 * 会员权益更新弹窗，信息全部走 args 填充。
 */
class CreditRewordsDialog : BaseBottomSheetDialogFragment() {

    private val layoutId: Int = R.layout.credit_rewords_dialog

    override val layoutResId: Int get() = layoutId

    override fun isCancelableOutside(): Boolean = true

    @Parcelize
    data class Args(
        val title: String = "",
        val content: CharSequence = "",
        val actionText: String = ""
    ) : Parcelable

    val args: Args by lazy {
        // requireArguments() throws if no arguments bundle was set; a bundle without ARGS_KEY
        // falls back to an Args with empty strings.
        requireArguments().getParcelable<Args>(ARGS_KEY) ?: Args()
    }

    /**
     * The callbacks are plain fields and are not stored in the arguments, so a dialog the system
     * recreates has neither set.
     */
    var onConfirm: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        // onStart can run more than once per instance, and each run logs another view event.
        Event("membership_update_popup_view").trackFragment(this)
    }

    private var dismissed = false
    override val draggable: Boolean get() = dismissed
    override fun onViewCreated2(view: View, bundle: Bundle?) {
        super.onViewCreated2(view, bundle)
        binding?.contentText?.text = args.content
    }

    override val binding: PopupBinding? get() = super.binding as? PopupBinding

    override fun createBinding(view: View): ViewBinding = PopupBinding.bind(view).apply {
        setDialog(this@CreditRewordsDialog)
        args = this@CreditRewordsDialog.args
        // The view lifecycle owner ties binding updates to the view, not to the fragment.
        setLifecycleOwner(viewLifecycleOwner)
    }

    /**
     * The click is logged and onConfirm runs before dismissal, so the callback sees the dialog
     * still attached.
     */
    fun confirm() {
        Event("membership_update_popup_click").trackFragment(this)
        onConfirm?.invoke()
        this.safeDismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This fires on every close, including an outside tap, so after confirm() both callbacks
        // run, onConfirm first.
        onDismiss?.invoke()
    }

    companion object {
        const val TAG = "CreditRewordsDialog"
        const val ARGS_KEY = "args_key"

        fun show(
            fragmentManager: FragmentManager,
            args: Args,
            onConfirm: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
        ): CreditRewordsDialog = CreditRewordsDialog().also { dialog ->
            dialog.arguments = bundleOf(ARGS_KEY to args)
            dialog.onConfirm = onConfirm
            dialog.onDismiss = onDismiss
            dialog.show(fragmentManager, TAG)
        }
    }
}
