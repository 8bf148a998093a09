/*
 * Shows a bottom sheet built from a BottomInfoDialogData and routes its button taps to callbacks
 * the caller supplies. The data travels through the fragment arguments: a Factory method stores
 * it, onViewCreated reads it back, and bindContent hands it to the data binding. Callbacks sit in
 * plain fields and are read only at tap time, so they may be set before or after show. The close
 * and main buttons share one callback, and the three text actions each have their own.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import app.ui.binding2.BottomInfoDialogBinding
import com.pelneren.moss.common.util.Anims
import ui.dialog.BaseBottomSheetDialogFragment

class BottomInfoDialog : BaseBottomSheetDialogFragment() {

    // ==================== 数据 ====================
    private var dialogData: BottomInfoDialogData? = null

    // ==================== 回调 ====================
    private var onFirstAction: ((BottomInfoDialog) -> Unit)? = null
    /**
     * Like the fields beside it, this is held only in this instance and never written to
     * arguments, so a dialog recreated by the system starts with every callback null.
     */
    private var onSecondAction: ((BottomInfoDialog) -> Unit)? = null
    private var onThirdAction: ((BottomInfoDialog) -> Unit)? = null
    private var onPrimaryAction: ((BottomInfoDialog) -> Unit)? = null

    override val layoutResId: Int = Anims.Layout.BOTTOM_INFO_DIALOG

    // 默认禁止拖动
    private var dragEnabled: Boolean = false

    override val binding: BottomInfoDialogBinding? get() {
        // The as? cast yields null when the base class holds no binding of this type, and every
        // use below then skips its work.
        return super.binding as? BottomInfoDialogBinding
    }

    companion object Factory {
        private const val KEY_DIALOG_DATA = "dialog_data"

        fun create(dialogData: BottomInfoDialogData): BottomInfoDialog {
            return BottomInfoDialog().apply {
                val bundle = Bundle()
                // Fragment arguments are kept across recreation, so the data is read back from
                // here rather than kept in a field set by the factory.
                bundle.putParcelable(KEY_DIALOG_DATA, dialogData)
                arguments = bundle
            }
        }

        fun createWithContent(
            content: CharSequence,
            imageUrl: String? = null,
            actionText: String? = null,
            primaryButtonText: String? = null,
            secondaryButtonText: String? = null
        ): BottomInfoDialog {
            return create(BottomInfoDialogData.FACTORY.middleImage(content, imageUrl, actionText, primaryButtonText, secondaryButtonText))
        }

        fun createWithTitle(
            title: String,
            content: CharSequence,
            imageUrl: String? = null,
            actionText: String? = null,
            primaryButtonText: String? = null,
            secondaryButtonText: String? = null
        ): BottomInfoDialog {
            return create(BottomInfoDialogData.FACTORY.topImage(title, content, imageUrl, actionText, primaryButtonText, secondaryButtonText))
        }

        fun createWithTitleNoImage(
            title: String,
            content: CharSequence,
            actionText: String? = null,
            primaryButtonText: String? = null,
            secondaryButtonText: String? = null
        ): BottomInfoDialog {
            return create(BottomInfoDialogData.FACTORY.textOnly(title, content, actionText, primaryButtonText, secondaryButtonText))
        }
    }

    override fun createBinding(view: View): ViewDataBinding {
        return BottomInfoDialogBinding.bind(view).apply {
            // This runs before onViewCreated parses the arguments, so on first creation it passes
            // the field while it is still null. bindContent sets the parsed data afterward.
            dialogData = this@BottomInfoDialog.dialogData
            this.lifecycleOwner = viewLifecycleOwner
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 解析传入的数据
        val bundle = arguments
        // The key must match the one create writes. A dialog built any other way ends up with null
        // data.
        dialogData = bundle?.getParcelable<BottomInfoDialogData>(KEY_DIALOG_DATA)

        bindContent()
        bindClickListeners()
    }

    /**
     * 绑定内容
     */
    private fun bindContent() {
        binding?.let { binding ->
            binding.dialogData = dialogData
            // 设置内容可滚动
            binding.tvContent.movementMethod = android.text.method.ScrollingMovementMethod.getInstance()
        }
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        binding?.let { binding ->
            // 关闭按钮
            binding.btnClose.setOnClickListener {
                // invoke returns Unit, which is never null, so dismiss runs only when no primary
                // callback is set. A set callback replaces the default close and must dismiss the
                // dialog itself if that is wanted.
                onPrimaryAction?.invoke(this) ?: dismiss()
            }

            // 主要按钮
            binding.btnAction.setOnClickListener {
                onPrimaryAction?.invoke(this) ?: dismiss()
            }

            binding.tvActionTop.setOnClickListener {
                // With no callback, the tap does nothing and the dialog stays open. The same holds
                // for the middle and bottom actions.
                onFirstAction?.invoke(this)
            }

            binding.tvActionMiddle.setOnClickListener {
                onSecondAction?.invoke(this)
            }

            binding.tvActionBottom.setOnClickListener {
                onThirdAction?.invoke(this)
            }
        }
    }

    /**
     * 设置第一个按钮点击事件
     */
    fun setOnFirstAction(action: ((BottomInfoDialog) -> Unit)?) {
        this.onFirstAction = action
    }

    /**
     * 设置第二个按钮点击事件
     */
    fun setOnSecondAction(action: ((BottomInfoDialog) -> Unit)?) {
        this.onSecondAction = action
    }

    /**
     * 设置第三个按钮点击事件
     */
    fun setOnThirdAction(action: ((BottomInfoDialog) -> Unit)?) {
        this.onThirdAction = action
    }

    /**
     * 设置主按钮点击事件
     */
    fun setOnPrimaryAction(action: ((BottomInfoDialog) -> Unit)?) {
        // Passing null restores the default dismiss on the close and main buttons.
        this.onPrimaryAction = action
    }

    /**
     * 获取第一个按钮的回调
     */
    fun getOnFirstAction(): ((BottomInfoDialog) -> Unit)? = onFirstAction

    /**
     * 获取第二个按钮的回调
     */
    fun getOnSecondAction(): ((BottomInfoDialog) -> Unit)? = onSecondAction

    /**
     * 获取第三个按钮的回调
     */
    fun getOnThirdAction(): ((BottomInfoDialog) -> Unit)? = onThirdAction

    /**
     * 获取主按钮的回调
     */
    fun getOnPrimaryAction(): ((BottomInfoDialog) -> Unit)? = onPrimaryAction

    override val draggable: Boolean get() {
        // This is always false, because the flag is private and nothing in this class changes it.
        return dragEnabled
    }

}
