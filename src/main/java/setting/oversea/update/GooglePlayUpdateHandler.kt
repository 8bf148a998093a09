/*
 * Runs the Google Play in-app update flow for one bound activity. registerUpdateLauncher must run
 * first, early in the activity's life because it uses registerForActivityResult. It stores a weak
 * activity reference and a result launcher. checkForUpdate then asks Play for update info and
 * decides through shouldStartUpdate, using the server response and an MMKV-persisted time of the
 * last prompt. It then starts the flow, and the result later arrives in handleFlowResult. The
 * caller's callback is kept in shared state and is invoked with true or false, then cleared, on
 * each end path that reaches it. Flexible flows also register an install-state listener.
 */
package setting.oversea.update

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.util.ColorUtils
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kv.PrimitiveMmkvDelegate
import log.Logger
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import androidx.activity.result.contract.ActivityResultContracts
import update.CheckVersionResp

object GooglePlayUpdateHandler {
    const val TAG = "GooglePlayUpdateHandler"
    const val LOG_TAG = "GooglePlayUpdateHandler"

    const val LAST_UPDATE_SHOW_TIMESTAMP_KEY = "lastUpdateShowTimestamp"

    /**
     * Created from the first activity checkForUpdate sees and reused for later checks.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Kept so that a later flexible flow can unregister the previous listener before registering a
     * new one.
     */
    private var installStateListener: InstallStateUpdatedListener? = null
    /**
     * Weak so the singleton does not hold a destroyed activity; once the reference is cleared,
     * checkForUpdate reports false at once.
     */
    var activityRef: WeakReference<AppCompatActivity>? = null
    /**
     * Only one pending callback is held, so a new checkForUpdate call replaces any callback still
     * waiting for a flow result.
     */
    var onResultCallback: ((Boolean) -> Unit)? = null
    var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    /**
     * Holds the AppUpdateType of the last started flow; while it is still -1, launcher results are
     * ignored.
     */
    var updateRequestCode = -1 // 用于追踪当前的更新请求

    /**
     * Opened in multi-process mode, so the stored prompt timestamp is shared by every process that
     * opens this MMKV ID.
     */
    private val repo: MMKV = MMKV.mmkvWithID(
        TAG,
        MMKV.MULTI_PROCESS_MODE
    )

    /**
     * 记录上一次展示更新弹窗的时间戳，用于静默期计算。
     * 使用 MMKV 持久化。
     */
    private var lastUpdateShowTimestamp by PrimitiveMmkvDelegate(
        Long::class,
        repo,
        LAST_UPDATE_SHOW_TIMESTAMP_KEY,
        0L
    )

    /**
     * 绑定 Activity 并注册更新流程的结果回调
     */
    fun registerUpdateLauncher(activity: AppCompatActivity) {
        // 1. 保存 activityRef，以便在检查更新时使用
        activityRef = WeakReference(activity)

        // 2. 注册结果回调，处理更新流程的最终结果。
        val launcher =
            activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (updateRequestCode != -1) {
                    // The stored update type is passed on so that handleFlowResult can log the
                    // immediate-update case.
                    handleFlowResult(activity, result.resultCode, updateRequestCode)
                }
            }
        activityResultLauncher = launcher
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Clearing only when the field still holds this launcher means an older activity
                // being destroyed cannot wipe a newer activity's launcher.
                if (activityResultLauncher === launcher) activityResultLauncher = null
            }
        })
    }

    /**
     * 此方法在需要检查更新的地方调用
     */
    fun checkForUpdate(
        versionResp: CheckVersionResp,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val activity = activityRef?.get()
        // The callback is stored before the activity check so that every exit path below can
        // invoke and clear it the same way.
        onResultCallback = callback

        if (activity == null) {
            callback?.invoke(false)
            onResultCallback = null
            return
        }

        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }

        appUpdateManager?.let { appUpdateManager ->
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                try {
                    if (shouldStartUpdate(appUpdateInfo, versionResp)) {
                        // 根据服务器的强制更新标志确定更新类型
                        val updateType = getUpdateTypeFromResponse(versionResp)
                        // Set before the flow starts so that the launcher's result lambda sees a
                        // value other than -1.
                        updateRequestCode = updateType
                        // The timestamp below is recorded only when this call returns normally;
                        // startUpdateFlow rethrows its errors.
                        startUpdateFlow(activity, appUpdateInfo, updateType)
                        // 成功触发后，记录时间戳
                        lastUpdateShowTimestamp = System.currentTimeMillis()
                        // 注意：回调将在更新流完成后通过 handleFlowResult 处理
                    } else {
                        // 不需要更新
                        Logger.info(LOG_TAG) { "Update not needed or conditions not met" }
                        // 如果不需要更新，也应该触发回调，表示流程结束
                        onResultCallback?.invoke(false)
                        onResultCallback = null // 清理
                    }
                } catch (e: Exception) {
                    // Log errors but don't crash the app
                    Logger.error(LOG_TAG) { "Error checking update: ${e.message}" }
                    // Exceptions from startUpdateFlow, including a missing launcher, end up here:
                    // they report false, and no timestamp is written.
                    onResultCallback?.invoke(false)
                    onResultCallback = null
                }
            }.addOnFailureListener { e: Exception ->
                // Silently fail - don't crash the app
                Logger.error(LOG_TAG) { "Failed to get app update info: ${e.message}" }
                // Covers a failed Play info request; the stored callback gets false.
                onResultCallback?.invoke(false)
                onResultCallback = null
            }
        } ?: run {
            // Reached only if appUpdateManager is still null after the factory call above.
            Logger.error(LOG_TAG) { "Failed to create AppUpdateManager" }
            onResultCallback?.invoke(false)
            onResultCallback = null
        }
    }

    /**
     * 注册安装状态监听器，用于灵活更新。
     */
    private fun registerInstallListener(activity: AppCompatActivity) {
        // 移除旧的监听器，防止重复注册
        installStateListener?.also { listener ->
            appUpdateManager?.unregisterListener(listener)
        }

        // The listener runs for every install-state change of the flexible download. Statuses not
        // matched below are only logged.
        installStateListener = InstallStateUpdatedListener { state ->
            when (state.installStatus()) {
                11 -> { // DOWNLOADED
                    Logger.info(LOG_TAG) { "Flexible update downloaded, prompting user to restart" }
                    // The downloaded update is completed straight away, with no extra user prompt
                    // from this code.
                    appUpdateManager?.completeUpdate() // 提示用户重启以完成安装
                }

                3 -> { // INSTALLING
                    Logger.info(LOG_TAG) { "Update installing..." }
                }

                5 -> { // INSTALL_FAILED
                    Logger.error(LOG_TAG) { "Update installation failed" }
                    ColorUtils.showToast("更新安装失败")
                }

                else -> {
                    // 处理其他状态
                    Logger.info(LOG_TAG) { "Install status: ${state.installStatus()}" }
                }
            }
        }

        // The listener was assigned just above, so the non-null assertion holds here.
        appUpdateManager?.registerListener(installStateListener!!)
    }

    /**
     * 处理更新流程的结果回调。
     */
    private fun handleFlowResult(activity: Activity, resultCode: Int, updateType: Int) {
        // Every branch invokes and clears the stored callback; only RESULT_OK reports true.
        when (resultCode) {
            Activity.RESULT_OK -> {
                Logger.info(LOG_TAG) { "Update flow completed successfully" }
                if (updateType == AppUpdateType.IMMEDIATE) {
                    Logger.info(LOG_TAG) { "Immediate update completed, app will restart" }
                }

                // 更新成功，在回调中通知结果
                onResultCallback?.invoke(true)
                onResultCallback = null // 清理回调以防内存泄漏
            }

            Activity.RESULT_CANCELED -> {
                Logger.info(LOG_TAG) { "Update flow was cancelled by user" }
                // 用户取消，通知结果
                onResultCallback?.invoke(false)
                onResultCallback = null // 清理回调
            }

            else -> {
                // Unexpected result, notify the result
                onResultCallback?.invoke(false)
                onResultCallback = null // 清理回调
                // 意外的结果代码，记录警告
                Logger.warn(LOG_TAG) { "Update flow completed with unexpected result code: $resultCode" }
            }
        }
    }

    /**
     * 开始更新流程。
     */
    private fun startUpdateFlow(
        activity: AppCompatActivity,
        appUpdateInfo: AppUpdateInfo,
        @AppUpdateType updateType: Int
    ) {
        // 检查激活实例
        if (activityResultLauncher == null) {
          // Thrown when registerUpdateLauncher never ran or its activity was destroyed; the catch
          // in checkForUpdate turns this into a false result.
          throw IllegalStateException("Update launcher not registered")
        }

        try {
            // 仅对灵活更新注册监听器
            if (updateType == AppUpdateType.FLEXIBLE) {
                // Registered before the flow starts, so install-state changes from this flow reach
                // the listener.
                registerInstallListener(activity)
            }
            val updateOptions = AppUpdateOptions.newBuilder(updateType)
                .build()

            // Results come back through the lambda that registerUpdateLauncher registered, not
            // through a return value.
            appUpdateManager?.startUpdateFlowForResult(
                appUpdateInfo,
                activityResultLauncher!!,
                updateOptions
            )
            Logger.info(LOG_TAG) { "Started update flow with type: $updateType" }
        } catch (e: Exception) {
            // Log the error but don't crash
            Logger.error(LOG_TAG) { "Error starting update flow: ${e.message}" }
            // The error is rethrown to checkForUpdate after the toast.
            ColorUtils.showToast("更新启动失败，请稍后重试")
            // Rethrowing makes checkForUpdate skip the timestamp write and report false.
            throw e
        }
    }

    /**
     * 检查更新是否可用且符合条件。
     *
     */
    private fun shouldStartUpdate(
        appUpdateInfo: AppUpdateInfo,
        versionResp: CheckVersionResp
    ): Boolean {
        // 检查更新是否可用
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            Logger.info(LOG_TAG) { "No update available from Google Play" }
            return false
        }

        // Play must allow the exact type the server implies, so a forced update is dropped here if
        // Play does not allow an IMMEDIATE update.
        val updateType = getUpdateTypeFromResponse(versionResp)

        // 检查此类型是否允许
        if (!appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            Logger.info(LOG_TAG) { "Update type $updateType not allowed" }
            return false
        }

        // 强制更新（即时）
        if (versionResp.isForceUpdate()) {
            Logger.info(LOG_TAG) { "Force update required" }
            // A forced update ignores the mute window entirely.
            return true
        }

        // 可选更新（灵活）
        if (versionResp.isUpdateAvailable()) {
            // 检查静默时间是否已过
            val timeSinceLastPrompt =
                System.currentTimeMillis() - lastUpdateShowTimestamp
            // Example: with muteRangeTime 86400000 and the last prompt 3600000 ms ago, 3600000 >
            // 86400000 is false, so no prompt is shown. With the default timestamp 0, the
            // difference equals the current epoch millis.
            val shouldShow = timeSinceLastPrompt > versionResp.muteRangeTime
            Logger.info(LOG_TAG) { "Optional update available, shouldShow: $shouldShow" }
            return shouldShow
        }

        Logger.info(LOG_TAG) { "No update needed according to server" }
        // Reached when the server flags neither a forced nor an optional update.
        return false
    }

    /**
     * 从服务器响应中确定更新类型。
     */
    @AppUpdateType
    private fun getUpdateTypeFromResponse(versionResp: CheckVersionResp): Int {
        // The force flag alone decides the type; shouldStartUpdate and checkForUpdate both call
        // this, so they always agree.
        return if (versionResp.isForceUpdate()) {
            AppUpdateType.IMMEDIATE
        } else {
            AppUpdateType.FLEXIBLE
        }
    }

    /**
     * 显示 Snackbar 提示用户完成更新（用于灵活更新）。
     */
    private fun showSnackbarForCompleteUpdate(activity: AppCompatActivity) {
        activity.lifecycleScope.launch {
            try {
                Snackbar.make(
                    activity.findViewById<View>(android.R.id.content)!!,
                    "An update has just been downloaded.",
                    Snackbar.LENGTH_INDEFINITE
                ).apply {
                    setAction("RESTART") { appUpdateManager?.completeUpdate() }
                    show()
                }
            } catch (e: Exception) {
                Logger.error(LOG_TAG) { "Error showing snackbar: ${e.message}" }
                ColorUtils.showToast("更新已下载，请重启应用完成安装")
            }
        }
    }
}
