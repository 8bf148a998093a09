/*
 * Shows a dialog with a title, subtitle, optional checkbox and two buttons. newInstanceAndShow
 * creates it, packs every setting into the arguments bundle, keeps the click listener in memory
 * and shows it. The fragment is bound as the summary layout's viewModel, so the layout reads the
 * lazily loaded argument properties and checkedState. A button press reports to the listener and,
 * when a request key is present, posts a fragment result before dismissing. The lazy properties
 * call requireArguments, so they must not be read before arguments are set.
 */
package ui.dialog

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.MutableLiveData
import app.common.util.dp
import app.ui.binding2.SummaryBinding
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.isNotNullOrEmpty

/**
 * [CommonInfoDoubleButtonDialogFragment] 标题、副标题、可选勾选框和左右两个按钮的通用弹窗
 *
 */
class CommonInfoDoubleButtonDialogFragment : BaseDialogFragment() {

    // 点击监听协议
    var clickListener: DoubleButtonListener? = null

    val title: String? by lazy {
        requireArguments().getString(
            TITLE_KEY
        )
    }
    val subTitle: String? by lazy {
        requireArguments().getString(
            SUB_TITLE_KEY
        )
    }
    val leftBtn: String? by lazy {
        requireArguments().getString(
            LEFT_KEY
        )
    }
    val rightBtn: String? by lazy {
        requireArguments().getString(
            RIGHT_KEY
        )
    }
    val checkedText: String? by lazy {
        requireArguments().getString(
            CHECKED_TEXT
        )
    }
    /**
     * True only for non-null, non-empty checkbox text.
     */
    val hasCheckedText: Boolean by lazy {
        checkedText.isNotNullOrEmpty()
    }

    val subTitleGravity: Int by lazy {
        requireArguments().getInt(
            SUB_TITLE_GRAVITY, Gravity.CENTER
        )
    }

    /**
     * The fallback color is resolved against this fragment when the bundle lacks RIGHT_COLOR_KEY;
     * newInstanceAndShow always stores one.
     */
    val rightColor: Int by lazy {
        requireArguments().getInt(
            RIGHT_COLOR_KEY, ColorUtils.resolveColor(this, R.color.dialog_right_button_text)
        )
    }


    val defaultChecked: Boolean by lazy {
        requireArguments().getBoolean(
            DEFAULT_CHECKED, false
        )
    }
    /**
     * Starts from defaultChecked and is created on first read, after arguments exist.
     */
    val checkedState: MutableLiveData<Boolean> by lazy { MutableLiveData(defaultChecked) }


    /**
     * Null only when the bundle has no REQUEST_KEY; newInstanceAndShow always stores one.
     */
    private val requestKey: String? by lazy {
        requireArguments().getString(
            REQUEST_KEY
        )
    }

    companion object {
        const val TAG = "CommonInfoDoubleButtonDialogFragment"
        const val TITLE_KEY = "TITLE_KEY"
        const val SUB_TITLE_KEY = "SUB_TITLE_KEY"
        const val SUB_TITLE_GRAVITY = "SUB_TITLE_GRAVITY"
        const val LEFT_KEY = "LEFT_KEY"
        const val RIGHT_KEY = "RIGHT_KEY"
        const val RIGHT_COLOR_KEY = "RIGHT_COLOR_KEY"
        const val CHECKED_TEXT = "CHECKED_TEXT"
        const val DEFAULT_CHECKED = "DEFAULT_CHECKED"
        const val REQUEST_KEY = "REQUEST_KEY"
        const val CANCELABLE_OUTSIDE = "CANCELABLE_OUTSIDE"


        /**
         * 调用方传入对应的参数,show & [newInstanceAndShow]
         *
         * @param title 主标题
         * @param subTitle 副标题
         * @param leftBtn 左边按钮文字
         * @param rightBtn 右边按钮文字
         * @param subTitleGravity 副标题的对齐方式
         * @param checkedText 选择框文本
         * @param defaultChecked 选择框默认状态是否勾选
         * @param requestKey 结果回传使用的key
         * @param cancelableOutside 是否触摸外围区域消失
         * @param rightColor 右边按钮文字颜色
         * @param onClick 点击回调
         */
        fun newInstanceAndShow(
            fragmentManager: FragmentManager,
            title: String,
            subTitle: String = "",
            leftBtn: String,
            rightBtn: String,
            subTitleGravity: Int = Gravity.CENTER,
            checkedText: String = "",
            defaultChecked: Boolean = false,
            requestKey: String = "",
            cancelableOutside: Boolean = true,
            rightColor: Int = ColorUtils.getColor(R.color.dialog_right_button_text),
            onClick: DoubleButtonListener
        ): CommonInfoDoubleButtonDialogFragment {
            val fragment = CommonInfoDoubleButtonDialogFragment().apply {
                arguments = bundleOf(
                    TITLE_KEY to title,
                    SUB_TITLE_KEY to subTitle,
                    SUB_TITLE_GRAVITY to subTitleGravity,
                    LEFT_KEY to leftBtn,
                    RIGHT_KEY to rightBtn,
                    CHECKED_TEXT to checkedText,
                    DEFAULT_CHECKED to defaultChecked,
                    REQUEST_KEY to requestKey,
                    CANCELABLE_OUTSIDE to cancelableOutside,
                    RIGHT_COLOR_KEY to rightColor
                )
                this.clickListener = onClick
            }
            // The tag appends the instance hash, so several of these dialogs can be shown in one
            // FragmentManager without tag clashes.
            fragment.show(fragmentManager, "$TAG${fragment.hashCode()}")
            return fragment
        }
    }

    override val binding: SummaryBinding?
        get() = super.binding as? SummaryBinding

    override val layoutResId: Int get() {
        return R.layout.summary
    }

    override val dismissOnTouchOutside: Boolean get() {
        // Read from the bundle on every access, defaulting to true when absent.
        return requireArguments().getBoolean(CANCELABLE_OUTSIDE, true)
    }

    override fun createBinding(contentView: View): ViewDataBinding {
        return SummaryBinding.bind(contentView).apply {
            viewModel = this@CommonInfoDoubleButtonDialogFragment
            lifecycleOwner = viewLifecycleOwner
            this.footerText.run {
                // The transparent highlight and LinkMovementMethod make links in footerText
                // clickable without a colored press highlight.
                highlightColor = Color.TRANSPARENT
                movementMethod = LinkMovementMethod.getInstance()
            }
            dialog?.window?.run {
                decorView.setPadding(0, 0, 0, 0)
                // Window width comes from 280f.dp; height -2 equals WRAP_CONTENT.
                setLayout(280f.dp, -2)
            }
        }
    }


    /**
     * 切换选框状态
     */
    fun toggleCheckedState() {
        // checkedState is seeded from defaultChecked, so value is non-null here; each call flips
        // it.
        checkedState.value = checkedState.value!!.not()
    }

    /**
     * 通知监听器结果和消失[androidx.fragment.app.DialogFragment]
     *
     * @param prevent 取反后回调给监听器,原值作为请求结果回传
     */
    fun notifyResultAndDismiss(prevent: Boolean) {
        // The listener gets the inverted flag and the checkbox state. Example: prevent=true gives
        // onClick(this, false, checked), while the result bundle maps requestKey to true.
        clickListener?.onClick(this, prevent.not(), checkedState.value == true)
        requestKey?.run {
            setFragmentResult(this, bundleOf(this to prevent))
        }
        // Allowing state loss lets dismissal proceed even after the host has saved its state.
        dismissAllowingStateLoss()
    }


}
