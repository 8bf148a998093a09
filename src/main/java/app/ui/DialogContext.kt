/*
 * Decides whether a dialog may be shown and temporarily replaces the host window's soft-input mode
 * while a dialog fragment's view exists. canShow refuses when the fragment manager has already
 * saved its state or already holds a fragment with the same tag. adjustNothing stores the current
 * mode in a field before overriding it, then restores that stored value when the view is
 * destroyed, either immediately or after a delay on the main handler.
 */
package app.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.util.MainHandler
import app.common.util.runOnceOnDestroy
import log.Logger

class DialogContext : SoftInputController {
    companion object {
        const val TAG = "DialogContext"
    }

    /**
     * One slot for all calls: a second adjustNothing before the first restore overwrites it, and 0
     * is stored when there is no activity or window.
     */
    private var savedSoftInputMode: Int = 0

    override fun canShow(manager: FragmentManager, tag: String?): Boolean {
        // Committing a transaction after the manager saved state is rejected by FragmentManager,
        // so showing is refused instead.
        if (manager.isStateSaved) {
            Logger.log(TAG) { "manager isStateSaved is true. tag:$tag" }
            return false
        }
        // A null tag skips the duplicate check, so untagged dialogs can stack.
        if (tag != null) {
            val fragment = manager.findFragmentByTag(tag)
            if (fragment != null) {
                Logger.log(TAG) { "manager already added tag. tag:$tag" }
                return false
            }
        }
        return true
    }

    // 显示期间不调整布局（48），视图销毁时恢复原来的模式
    override fun DialogFragment.adjustNothing(restoreDelay: Long) {
        savedSoftInputMode = activity?.window?.attributes?.softInputMode ?: 0
        activity?.window?.setSoftInputMode(48)
        viewLifecycleOwner.runOnceOnDestroy {
            if (restoreDelay == 0L) {
                activity?.window?.setSoftInputMode(savedSoftInputMode)
            } else {
                // Captured now because the fragment may be detached by the time the delayed
                // runnable runs, when activity would be null.
                val hostActivity = activity
                MainHandler.get().postDelayed({
                    hostActivity?.window?.setSoftInputMode(savedSoftInputMode)
                }, restoreDelay)
            }
        }
    }
}
