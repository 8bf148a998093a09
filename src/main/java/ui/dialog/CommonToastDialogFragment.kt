/*
 * Shows a short message in a non-cancelable dialog fragment that closes itself after two seconds.
 * show() puts the text and an optional top margin into the fragment arguments. onViewCreated reads
 * them lazily, then places the window: at the top with a y offset when the margin is positive,
 * otherwise centered. It also makes the window non-focusable and non-touch-modal so touches
 * outside reach the screen below, and routes the back key to the current activity.
 */
package ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import app.common.util.AppFrontBackHelper
import app.ui.binding2.ToastBinding
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.R

/**
 * CommonToastDialog
 *
 */
class CommonToastDialogFragment: BaseDialogFragment() {

    companion object {
        const val TAG = "CommonToastDialogFragment"
        const val KEY_CONTENT = "CONTENT_KEY"
        const val KEY_MARGIN_TOP = "MARGIN_TOP"

        const val AUTO_DISMISS_DELAY = 2000L

        /**
         * Blank or whitespace-only content returns early, so no dialog is shown.
         */
        fun show(content: String, fragmentActivity: FragmentActivity, marginTop: Int = -1) {
            if (content.isBlank()) return
            CommonToastDialogFragment().apply {
                arguments = bundleOf(
                    KEY_CONTENT to content,
                    KEY_MARGIN_TOP to marginTop
                )
            }.show(fragmentActivity.supportFragmentManager, TAG)
        }
    }

    /**
     * Read once, on first use in onViewCreated, so the arguments must be set before the view is
     * created.
     */
    private val content by lazy { readContent() }
    private val layoutId = R.layout.toast
    val marginTop: Int by lazy { readMarginTop() }

    private fun readContent(): String? = arguments?.getString(KEY_CONTENT, "")

    /**
     * A missing key yields -1 and null arguments yield 0; both count as no margin. For example,
     * show(text, activity, 120) gives 120 here, so the window is pinned to the top with y = 120.
     */
    private fun readMarginTop(): Int = arguments?.getInt(KEY_MARGIN_TOP, -1) ?: 0

    override val layoutResId: Int
        get() = layoutId

    override fun createBinding(view: View): ViewBinding {
        return ToastBinding.bind(view)
    }

    override fun getTheme(): Int = R.style.CommonToastDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let { dialog ->
            // 不允许取消 这里传了false
            dialog.setCancelable(false)
            // Only a positive margin moves the window; the default -1 leaves attributes.y
            // untouched.
            if (marginTop > 0) {
                dialog.window?.attributes?.y = marginTop
            }
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) // 添加不能获取焦点的Flag
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) // 该组合就是 “能收到触摸事件，但不消费（焦点、事件穿透）”

            // This must match the y check above, because attributes.y is only meaningful here as
            // an offset from the top edge.
            if (marginTop > 0) {
                dialog.window?.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            } else {
                dialog.window?.setGravity(Gravity.CENTER)
            }

            // 避免按下返回键的事件穿透
            dialog.setOnKeyListener(BackKeyListener())
        }

        binding?.textView?.text = content
        // The two-second timer starts when the view is created, not when show() is called.
        binding?.textView?.postDelayed({
            FragmentUtils.dismissSafely(this) // 2S 过后关闭
        }, AUTO_DISMISS_DELAY)
    }

    class BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // 执行返回键逻辑
                AppFrontBackHelper.currentActivity?.onBackPressed()
                return true // 消耗事件，阻止透传
            }
            return false // 其他键放行
        }
    }

    /**
     * Null if the base binding is missing or is not a ToastBinding, which turns the text updates
     * above into no-ops.
     */
    override val binding: ToastBinding?
        get() = super.binding as? ToastBinding
}
