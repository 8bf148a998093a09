/*
 * Shows, updates and dismisses a LoadingDialog in the fragment's child fragment manager. As a
 * Runnable, run shows it with the loading content unless the fragment is detached or cancelled is
 * set. dismissDialog hands the stored dialog to FragmentUtils.
 */
package app.ui

import androidx.fragment.app.Fragment
import app.paging.LoadingState
import com.pelneren.moss.common.util.FragmentUtils
import app.dialog.LoadingDialog

/**
 * Loading 弹窗任务，负责在宿主 Fragment 中显示、更新与关闭 Loading 弹窗。
 */
class LoadingDialogTask(
    val loading: LoadingState,
    val f: Fragment
) : Runnable {

    private var dialog: LoadingDialog? = null
    /**
     * Set before run executes to keep the dialog from showing; it has no effect on a dialog
     * already shown.
     */
    var cancelled = false

    fun dismissDialog() {
        val target = dialog ?: return
        // Once releaseDialog runs the reference is null, so later dismiss or update calls do
        // nothing.
        FragmentUtils.dismissDialog(target) { releaseDialog(target) }
    }

    private fun releaseDialog(target: LoadingDialog) {
        FragmentUtils.dismissSafely(target)
        dialog = null
    }

    fun updateDialogText(newText: String) {
        if (!FragmentUtils.isFragmentAttached(f)) {
            return
        }
        dialog?.apply {
            updateText(newText)
        }
    }

    override fun run() {
        if (!FragmentUtils.isFragmentAttached(f)) {
            return
        }
        if (!cancelled) {
            dialog = LoadingDialog.show(
                loading.content,
                f.childFragmentManager
            )
        }
    }
}
