/*
 * Offers ready-made bottom info dialogs and the callbacks they run on taps. Each show method
 * builds its texts and passes them, with callbacks, to BottomInfoDialogs. For advanced settings,
 * it builds the BottomInfoDialog directly and wires all three text actions. Every callback
 * receives the dialog and decides whether to dismiss it. The checks it consults, canDelete and
 * canSaveSettings, both return true.
 */
package app.dialog

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import androidx.fragment.app.FragmentManager

/**
 * 底部信息弹窗的常用展示方法
 */
object DialogHelper {

    fun dismissDialog(dialog: BottomInfoDialog) {
        dialog.dismiss()
    }

    fun onDeleteClick(fragmentManager: FragmentManager, dialog: BottomInfoDialog) {
        // canDelete returns true, so the dialog is dismissed. On the false branch, the confirm
        // dialog stays open and an error dialog opens over it.
        val canDelete = canDelete()

        if (canDelete) {
            // 可以删除，关闭对话框
            dialog.dismiss()
        } else {
            // 不能删除，显示错误提示
            showError(fragmentManager, "删除失败，请重试")
        }
    }

    fun onAdvancedSave(fragmentManager: FragmentManager, dialog: BottomInfoDialog) {
        // Does not dismiss, so the settings dialog stays open after this first text action.
        saveAdvancedSettings(fragmentManager)
    }

    fun saveAdvancedSettings(fragmentManager: FragmentManager) {
    }

    fun onAdvancedSettingsSaved(dialog: BottomInfoDialog) {
        // canSaveSettings returns true, so the second text action always closes the dialog.
        if (canSaveSettings()) {
            dialog.dismiss()
        }
    }

    fun canSaveSettings(): Boolean {
        // 判断是否可以保存设置
        return true
    }

    fun onAdvancedReset(dialog: BottomInfoDialog) {
        resetSettings()

        // 重置后关闭对话框
        dialog.dismiss()
    }

    fun resetSettings() {
    }

    fun dismissErrorDialog(dialog: BottomInfoDialog) {
        dialog.dismiss()
    }

    /**
     * Passed as the feature dialog's action callback so that tapping it leaves the dialog open.
     */
    fun noopDismiss(dialog: BottomInfoDialog) {
        // 点击后不关闭对话框
    }

    fun dismissFeatureDialog(dialog: BottomInfoDialog) {
        dialog.dismiss()
    }

    fun showFeatureUpdate(fragmentManager: FragmentManager, imageUrl: String) {
        // The action tap keeps the dialog open through noopDismiss. The primary tap closes it
        // through dismissFeatureDialog.
        BottomInfoDialogs.showFeatureDialog(
            fragmentManager,
            "新功能上线",
            "我们推出了全新的视频编辑功能，快来体验吧！",
            imageUrl,
            "了解详情",
            "立即使用",
            onActionClick = { noopDismiss(it) },
            onPrimaryClick = { dismissFeatureDialog(it) }
        )
    }

    fun showProductIntro(fragmentManager: FragmentManager) {
        val spannable = SpannableStringBuilder()
        spannable.append("欢迎使用示例应用！\n\n")
        spannable.append("功能特点：\n")
        // The StyleSpan covers only this first bullet's text, so it is the only bold line. The
        // later bullets are appended without a span.
        spannable.append("• 高清视频播放", StyleSpan(Typeface.BOLD), 0)
        spannable.append("\n• 智能推荐算法")
        spannable.append("\n• 社交分享功能")

        BottomInfoDialogs.showTitledButtonsDialog(
            fragmentManager,
            "产品介绍",
            spannable,
            "立即体验",
            "稍后再说",
            { dismissIntroDialog(it) }
        )
    }

    fun dismissIntroDialog(dialog: BottomInfoDialog) {
        dialog.dismiss()
    }

    fun showError(fragmentManager: FragmentManager, errorMessage: CharSequence) {
        // onDeleteClick reaches this on failure. The dialog closes when its single button runs
        // dismissErrorDialog.
        BottomInfoDialogs.showInfoDialog(
            fragmentManager,
            "操作失败",
            errorMessage,
            "知道了",
            { dismissErrorDialog(it) }
        )
    }

    fun showConfirmDialog(fragmentManager: FragmentManager) {
        BottomInfoDialogs.showConfirmDialog(
            fragmentManager,
            "确认操作",
            "您确定要执行此操作吗？",
            onConfirm = { dismissDialog(it) }
        )
    }

    fun showDeleteConfirm(fragmentManager: FragmentManager) {
        // The trailing callback routes to onDeleteClick with the same FragmentManager, which
        // either dismisses or shows an error dialog.
        BottomInfoDialogs.showConfirmDialog(
            fragmentManager,
            "删除确认",
            "删除后无法恢复，确定要删除吗？",
            "删除",
            "取消",
            { onDeleteClick(fragmentManager, it) }
        )
    }

    fun canDelete(): Boolean {
        return true
    }

    fun showAdvancedSettings(fragmentManager: FragmentManager) {
        val dialogData = BottomInfoDialogData.FACTORY.textOnly(
            "高级设置",
            "这里是一些高级配置选项",
            "查看帮助",
            "保存设置",
            "重置"
        )

                // Built directly so all three text actions can be wired. No primary callback is
                // set, so the close and main buttons fall back to a plain dismiss. The tag lets
                // the FragmentManager find this dialog again by name.
                BottomInfoDialog.create(dialogData).apply {
                setOnFirstAction { onAdvancedSave(fragmentManager, it) }
                setOnSecondAction { onAdvancedSettingsSaved(it) }
                setOnThirdAction { onAdvancedReset(it) }
            }.show(fragmentManager, "AdvancedSettingsDialog")
    }

}
