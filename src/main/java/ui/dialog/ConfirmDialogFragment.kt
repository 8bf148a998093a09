/*
 * Shows a confirm dialog with a title, a description and text buttons, all built from its
 * arguments bundle; a tap reports the button text through onClick, optionally as a fragment
 * result, and can dismiss the dialog. The companion show() writes the bundle and sets the
 * callbacks, and the lazy properties read each argument once on first use. The layout binding uses
 * the fragment itself as viewModel, so its expressions read those properties. Up to two buttons go
 * in a row and more go in a column, with thin divider views between them; confirmEnabled gates
 * buttons marked bindsEnabled and handleAction toggles it when no URL is set.
 */
package ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.common.util.dp
import app.ui.binding2.CardDetailBinding
import buttons.ActionButton
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils
import service.ServiceLocator
import uikit.ViewUtils

class ConfirmDialogFragment : BaseDialogFragment() {
    override val layoutResId: Int = Anims.Layouts.CONFIRM_DIALOG

    // 点击按钮的回调，回传按钮文本，会将相应文本回传给action callback
    var onClick: (String) -> Unit = {
        emptyOnClick(it)
    }

    // Dialog 消失的回调
    var onDismiss: () -> Unit = {
        emptyOnDismiss()
    }

    /**
     * An absent list gives no buttons; onViewCreated2 then takes the horizontal path and adds
     * nothing.
     */
    val actionButtons: List<ActionButton> by lazy {
        readActionButtons()
    }

    /**
     * Starts as the inverse of actionTextOnly; for example, actionStr "Agree" with actionUrl ""
     * gives false, so buttons with bindsEnabled begin disabled until handleAction flips it.
     */
    val confirmEnabled: MutableLiveData<Boolean> by lazy {
        makeConfirmEnabled()
    }

    val title: String? by lazy {
        readTitle()
    }

    val desc: CharSequence? by lazy {
        readDesc()
    }

    val descAlign: Int by lazy {
        readDescAlign()
    }

    val actionTextOnly: Boolean by lazy {
        computeActionTextOnly()
    }

    /**
     * The "true" default applies only when the key is absent; show() always stores it, so its
     * default "" makes actionTextOnly false and confirmEnabled start true.
     */
    val actionStr: String by lazy {
        readActionStr()
    }

    val actionUrl: String by lazy {
        readActionUrl()
    }

    private val dismissAfterClick: Boolean by lazy {
        readDismissAfterClick()
    }

    /**
     * Null only when the key is absent; show() always stores a string, and submitResult posts a
     * result for any non-null value.
     */
    private val requestKey: String? by lazy {
        readRequestKey()
    }

    private fun readActionButtons(): List<ActionButton> {
        return requireArguments().getParcelableArrayList(ACTION_BUTTONS_KEY) ?: arrayListOf()
    }

    private fun makeConfirmEnabled(): MutableLiveData<Boolean> {
        return MutableLiveData(!actionTextOnly)
    }

    private fun readActionStr(): String {
        return requireArguments().getString("ACTION_STR", "true")
    }

    private fun readActionUrl(): String {
        return requireArguments().getString("ACTION_URL", "")
    }

    /**
     * getInt gives 0 when the key is absent.
     */
    private fun readDescAlign(): Int {
        return requireArguments().getInt(DESC_ALIGN_KEY)
    }

    private fun readDesc(): CharSequence? {
        return requireArguments().getCharSequence(DESC_KEY)
    }

    private fun readDismissAfterClick(): Boolean {
        return requireArguments().getBoolean(DISMISS_AFTER_CLICK_KEY)
    }

    private fun readRequestKey(): String? {
        return requireArguments().getString(REQUEST_KEY)
    }

    private fun readTitle(): String? {
        return requireArguments().getString(TITLE_KEY)
    }

    /**
     * Reading both lazies needs the arguments bundle to be set, since each calls
     * requireArguments().
     */
    private fun computeActionTextOnly(): Boolean {
        // 有确定的Action String，且没有定义点击之后跳转的URL
        return actionStr.isNotEmpty() && actionUrl.isEmpty()
    }

    private fun emptyOnClick(text: String) {
    }

    private fun emptyOnDismiss() {
    }

    //********************************* 界面UI部分 **********************************/

    private fun bindEnabled(view: TextView, enabled: Boolean) {
        view.isEnabled = enabled
    }

    private fun onButtonClick(button: ActionButton, view: View) {
        submitResult(button.text)
    }

    /**
     * Builds one bold, centred TextView per button, with 16dp padding on all four sides despite
     * the variable name; a null textColor falls back to the themed button colour.
     */
    fun createButton(button: ActionButton): TextView {
        val view = TextView(context)
        ViewUtils.setBold(view, true)
        val defVerticalPadding = 16.dp
        view.setPadding(defVerticalPadding, defVerticalPadding, defVerticalPadding, defVerticalPadding)
        view.gravity = Gravity.CENTER
        view.text = button.text
        view.setTextColor(button.textColor ?: ColorUtils.getColor(this, Anims.ColorRes.buttonText))
        view.setOnClickListener {
            onButtonClick(button, it)
        }
        if (button.bindsEnabled) {
            // The fragment itself is the lifecycle owner here, not viewLifecycleOwner, so this
            // observer stays registered until the fragment is destroyed, and the current value is
            // applied once the fragment is started.
            confirmEnabled.observe(this, Observer {
                bindEnabled(view, it)
            })
        }
        return view
    }

    override val binding: CardDetailBinding?
        get() = super.binding as? CardDetailBinding

    /**
     * Setting viewModel to this lets layout expressions bind title, desc and descAlign;
     * LinkMovementMethod makes link spans in titleText clickable, and a zero highlightColor hides
     * the tap highlight.
     */
    override fun createBinding(view: View): ViewDataBinding {
        val binding = CardDetailBinding.bind(view)
        binding.viewModel = this
        binding.lifecycleOwner = viewLifecycleOwner
        with(binding.titleText) {
            highlightColor = 0
            movementMethod = LinkMovementMethod.getInstance()
        }
        dialog?.run {
            window?.run {
                // Leaves 40dp on each side of the window while the dialog spans the width and
                // wraps its height.
                decorView.setPadding(40.dp, 0, 40.dp, 0)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        return binding
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        binding?.let {
            // For example, cancelAndConfirm's two buttons go in a row, while three buttons stack
            // in a column.
            if (actionButtons.size <= 2) {
                addButtonsHorizontal(it)
            } else {
                addButtonsVertical(it)
            }
        }
    }

    /**
     * Each button gets weight 1 so the buttons share the row equally; a 0.5dp-wide divider is
     * added after every button but the last, so two buttons give button, divider, button.
     */
    fun addButtonsHorizontal(binding: CardDetailBinding) {
        binding.bodyLayout.visibility = View.VISIBLE
        binding.actionLayout.visibility = View.GONE

        actionButtons.forEachIndexed { index, button ->
            binding.bodyLayout.addView(createButton(button), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })

            if (index < actionButtons.size - 1) {
                binding.bodyLayout.addView(
                    View(context).apply {
                        setBackgroundColor(ColorUtils.getColor(this@ConfirmDialogFragment, Anims.ColorRes.divider))
                    },
                    ViewGroup.LayoutParams(0.5f.dp, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    /**
     * Same pattern as addButtonsHorizontal, but in actionLayout with 0.5dp-high full-width
     * dividers, so three buttons give three rows and two dividers.
     */
    fun addButtonsVertical(binding: CardDetailBinding) {
        binding.bodyLayout.visibility = View.GONE
        binding.actionLayout.visibility = View.VISIBLE

        actionButtons.forEachIndexed { index, button ->
            binding.actionLayout.addView(createButton(button), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })
            if (index < actionButtons.size - 1) {
                binding.actionLayout.addView(
                    View(context).apply {
                        setBackgroundColor(ColorUtils.getColor(this@ConfirmDialogFragment, Anims.ColorRes.divider))
                    },
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f.dp))
            }
        }

    }

    /**
     * Defaults to true when the argument is missing.
     */
    override val dismissOnTouchOutside: Boolean
        get() = requireArguments().getBoolean(CANCELABLE_OUTSIDE_KEY, true)

    /**
     * super runs first, then the caller's callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }

    // 没有URL时切换确认状态，否则交给URL处理器打开
    fun handleAction() {
        if (actionUrl.isEmpty()) {
            // The initial value from makeConfirmEnabled is non-null and this line only writes its
            // negation, so the `!!` holds.
            confirmEnabled.value = !confirmEnabled.value!!
            return
        }

        // If no UrlHandler is registered, the call is skipped and the tap does nothing.
        ServiceLocator.getOrNull(Navigation.UrlHandler::class.java)?.open(requireContext(), actionUrl)
    }

    /**
     * Order is caller callback, then the fragment result (bundle key REQUEST_KEY holding the
     * button text), then the optional dismiss; dismissAllowingStateLoss still works after the host
     * state is saved.
     */
    fun submitResult(text: String) {
        onClick(text)
        requestKey?.run {
            this@ConfirmDialogFragment.setFragmentResult(this, bundleOf(REQUEST_KEY to text))
        }
        if (dismissAfterClick) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        const val TITLE_KEY = "TITLE_KEY"
        const val DESC_KEY = "DESC_KEY"

        const val DESC_ALIGN_KEY = "DESC_ALIGN_KEY"
        const val ACTION_BUTTONS_KEY = "ACTION_BUTTONS"
        const val DISMISS_AFTER_CLICK_KEY = "DISMISS_AFTER_CLICK"
        const val CANCELABLE_OUTSIDE_KEY = "CANCELABLE_OUTSIDE"
        const val REQUEST_KEY = "REQUEST_KEY"

        const val TAG = "CommonConfirmDialogFragment"

        /**
         * 展示一个通用对话框
         */
        fun show(
            fragmentManager: FragmentManager,
            title: String,
            desc: CharSequence,
            actionButtons: List<ActionButton>,
            descAlign: Int = Gravity.CENTER,
            dismissAfterClick: Boolean = true,
            cancelableOutside: Boolean = true,
            onDismiss: () -> Unit = { emptyDismiss() },
            requestKey: String = "",
            actionStr: String = "",
            actionUrl: String = "",
            onClick: (String) -> Unit,
        ) {
            // Arguments and callbacks are set before show(), so the lazy properties find the
            // bundle once the fragment is attached.
            ConfirmDialogFragment().apply {
                arguments = bundleOf(
                    TITLE_KEY to title,
                    DESC_KEY to desc,
                    DESC_ALIGN_KEY to descAlign,
                    // An ArrayList, as getParcelableArrayList reads it back (listOf gives other lists).
                    ACTION_BUTTONS_KEY to ArrayList(actionButtons),
                    REQUEST_KEY to requestKey,
                    DISMISS_AFTER_CLICK_KEY to dismissAfterClick,
                    CANCELABLE_OUTSIDE_KEY to cancelableOutside,
                    "ACTION_STR" to actionStr,
                    "ACTION_URL" to actionUrl,
                )
                this.onClick = onClick
                this.onDismiss = onDismiss
            }.show(fragmentManager, TAG)
        }

        private fun emptyDismiss() {
        }

        /**
         * A single button in the confirm colour, laid out horizontally.
         */
        fun confirmOnly(confirmText: String): List<ActionButton> {
            return listOf(ActionButton(confirmText, ColorUtils.resolveColor(Anims.ColorRes.confirm)))
        }

        /**
         * Cancel keeps the default text colour and confirm uses the confirm colour; both share one
         * row.
         */
        fun cancelAndConfirm(cancelText: String, confirmText: String): List<ActionButton> {
            return listOf(
                ActionButton(text = cancelText),
                ActionButton(text = confirmText, textColor = ColorUtils.resolveColor(Anims.ColorRes.confirm)),
            )
        }
    }
}
