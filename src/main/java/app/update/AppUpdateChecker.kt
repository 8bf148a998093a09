/*
 * Decides whether to show the in-app update dialog for a version check response. Non-forced
 * prompts are throttled by a show timestamp kept in multi-process MMKV. checkUpdate tests the
 * rule, then runs showUpdateDialog through runOnForeground. The dialog is shown only when the
 * current activity is an AppCompatActivity. The callback gets false when the rule rejects the
 * prompt and true otherwise.
 */
package app.update

import androidx.appcompat.app.AppCompatActivity
import appupdate.AppUpdateDialog
import app.common.util.AppFrontBackHelper
import app.popup.PopupManager
import com.tencent.mmkv.MMKV
import kv.MmkvDelegates
import update.CheckVersionResp

object AppUpdateChecker {

    private val store = MMKV.mmkvWithID("AppUpdateHandler", MMKV.MULTI_PROCESS_MODE)

    /**
     * Stored in milliseconds, in the same units as System.currentTimeMillis and muteRangeTime.
     */
    private var lastUpdateShowTimestamp by MmkvDelegates.createInferredDelegate(
        store, "LAST_UPDATE_SHOW_TIMESTAMP_KEY", 0L
    )

    private fun showUpdateDialog(
        block: ((Boolean) -> Unit)?,
        result: CheckVersionResp,
    ) {
        AppFrontBackHelper.currentActivity?.let { activity ->
            if (activity is AppCompatActivity) {
                val fragment = AppUpdateDialog.newInstance(result)

                PopupManager.showPopup(
                    activity.supportFragmentManager,
                    fragment,
                    true
                )
                // Written only when a dialog was actually handed to PopupManager.
                lastUpdateShowTimestamp = System.currentTimeMillis()
            }
        }

        // The callback gets true even when there was no AppCompatActivity and nothing was shown.
        block?.invoke(true)
    }

    fun checkUpdate(
        versionResp: CheckVersionResp,
        block: ((Boolean) -> Unit)?,
    ) {
        if (shouldShowUpdate(versionResp)) {
            AppFrontBackHelper.runOnForeground {
                showUpdateDialog(block, versionResp)
            }
        } else {
            block?.invoke(false)
        }
    }

    private fun shouldShowUpdate(result: CheckVersionResp): Boolean {
        // && binds tighter than ||, so a forced update ignores the mute window. Example:
        // muteRangeTime 86400000 with the last show 3600000 ms ago gives false unless the update
        // is forced.
        return result.isForceUpdate() ||
                result.isUpdateAvailable() &&
                System.currentTimeMillis() - lastUpdateShowTimestamp > result.muteRangeTime
    }
}
