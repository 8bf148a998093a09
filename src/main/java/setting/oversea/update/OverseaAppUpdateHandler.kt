/*
 * Connects the app's AppUpdateLauncher service to the overseas update path. bindActivity hands the
 * activity to GooglePlayUpdateHandler so its result launcher is registered. launchUpdate opens the
 * store listing for this app's package, and closes the dialog afterwards unless the update is
 * forced.
 */
package setting.oversea.update

import androidx.appcompat.app.AppCompatActivity
import app.AppContext
import appupdate.AppUpdateDialog
import appupdate.AppUpdateLauncher
import com.pelneren.moss.common.util.FragmentUtils
import service.ServiceBinding
import update.CheckVersionResp
import app.common.util.ApkInstaller
import app.common.util.AppFrontBackHelper

@ServiceBinding(AppUpdateLauncher::class)
class OverseaAppUpdateHandler : AppUpdateLauncher {
    companion object {
        const val TAG = "OverseaAppUpdateHandler"
    }

    override fun bindActivity(activity: AppCompatActivity) {
        // Call this early in the activity's life, because registration goes through
        // registerForActivityResult.
        GooglePlayUpdateHandler.registerUpdateLauncher(activity)
    }

    override fun launchUpdate(
        resp: CheckVersionResp,
        dialog: AppUpdateDialog
    ) {
        val activity = AppFrontBackHelper.currentActivity
        val packageName =
            AppContext
                .context.packageName
        // launchUpdate does not use the in-app Play flow; it opens the store page for the app's
        // own package name.
        ApkInstaller.openAppStore(activity, packageName)
        // 如果没有强制更新，则直接关闭当前弹窗
        if (!resp.isForceUpdate()) {
            FragmentUtils.dismissSafely(dialog)
        }
    }
}
