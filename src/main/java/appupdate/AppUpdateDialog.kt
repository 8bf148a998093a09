/*
 * Shows an update prompt built from a CheckVersionResp kept in the fragment arguments, and ties it
 * to the shared download task that SettingRepository exposes as LiveData. On start it takes one of
 * three paths. It installs an already downloaded APK for the same url, resumes observing a
 * matching download, or shows the update button, which hands the response to an AppUpdateLauncher
 * from ServiceLocator. While observing, each task change updates the progress bar and title, and
 * success or error closes the dialog. The observer is added with observeForever and removed in the
 * back-dismiss result listener.
 */
package appupdate

import android.app.Dialog
import android.os.Bundle
import android.os.Process
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import app.common.util.ApkInstaller
import app.common.util.AppFrontBackHelper
import app.common.util.DensityUtils
import app.download.DownloadTask
import args.readArgument
import args.writeArgument
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.util.installApk
import app.common.util.MainHandler.runOnMain
import com.pelneren.moss.common.util.safeDismiss
import com.pelneren.moss.common.util.showToast
import databinding.SettingUpdateAppDialogBinding
import log.Logger
import service.ServiceLocator
import setting.repository.SettingRepository
import ui.dialog.BaseDialogFragment
import update.CheckVersionResp

/**
 * In-app update dialog (upgrade prompt).
 *
 * Shows the server-provided update description and drives the APK
 * download task owned by [SettingRepository]. The UI flow:
 *   1. force update → "cancel" exits the app.
 *   2. non-force update → "later" dismisses the dialog; "update" starts download.
 *   3. Once the apk file is downloaded, [installApk] is called with it.
 */
class AppUpdateDialog : BaseDialogFragment(), Observer<DownloadTask> {

    override val layoutResId: Int get() = R.layout.setting_update_app_dialog

    /**
     * Outside touches are ignored, so the dialog closes only through its buttons, back, or its own
     * dismiss calls.
     */
    override val dismissOnTouchOutside: Boolean get() = false

    private val logTag: String get() = "AppUpdate"

    override val binding: SettingUpdateAppDialogBinding
        get() = super.binding as SettingUpdateAppDialogBinding

    override fun createBinding(view: View): ViewBinding = SettingUpdateAppDialogBinding.bind(view)

    /**
     * Read from the arguments on first access and cached after that. It is null when the fragment
     * has no arguments, which makes both onStart and onViewCreated2 close the dialog.
     */
    private val responseLazy = lazy { arguments?.readArgument<CheckVersionResp>() }
    val response: CheckVersionResp? get() = responseLazy.value

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                decorView.setPadding(0, 0, 0, 0)
                // Width is fixed at 280dp and height follows the content. The decor padding is
                // zeroed so that width is not reduced by insets.
                setLayout(DensityUtils.dpToPx(280F), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Without an APK url there is nothing to download or install, so the dialog closes at
        // once.
        if (response?.apkUrl.isNullOrEmpty()) {
            dismiss()
            return
        }

        val downloadState = SettingRepository.getDownloadState()
        // The shared task is reused only when its url equals this response's url. For example, a
        // finished download of another url falls to the else branch and shows the update button.
        if (downloadState.value?.urlString == response?.apkUrl) {
            // A successful task whose file still exists is installed directly, and if that install
            // fails onRetryInstall opens the url. Any other matching state resumes observing.
            if (downloadState.value!!.isSuccess && (downloadState.value!!.file?.exists() == true)) {
                downloadState.value!!.file!!
                    .installApk { onRetryInstall(downloadState, it) }
            } else {
                registerTaskListener()
            }
        } else {
            binding.settingUpdateOkTv.visibility = View.VISIBLE
            binding.settingUpdatePb.visibility = View.GONE
        }
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        if (response == null) {
            safeDismiss()
            return
        }
        binding.settingUpdateOkTv.setOnClickListener(::onUpdateClick)
        binding.settingUpdateCancelTv.setOnClickListener(::onCancelClick)
        // Back dismissal detaches the forever-observer added in registerTaskListener.
        addResultListener(::onBackDismissed)
        bindTaskInfo(response!!)
    }

    /**
     * Called for each value the LiveData emits, including the current value delivered when
     * observeForever registers.
     */
    override fun onChanged(task: DownloadTask) {
        Logger.log(logTag, msg = { taskLogMessage(task) })
        updateProgress(binding, task.progress)
        // Success also requires the file to exist. After the install is launched the dialog
        // closes, and a failed install falls back to opening the url in installApkOrSkip.
        if (task.isSuccess && task.file?.exists() == true) {
            task.file!!.installApk { installApkOrSkip(task, it) }
            scheduleDismiss()
        } else if (task.isError) {
            showToast(R.string.setting_update_download_failed)
            scheduleDismiss()
        }
    }

    fun bindTaskInfo(resp: CheckVersionResp) {
        binding.settingUpdateTitleTv.text =
            if (resp.isForceUpdate()) getString(R.string.setting_update_force_title) else getString(R.string.setting_update_title)
        binding.settingUpdateContentTv.text = resp.updateDescription

        binding.settingUpdateOkTv.setButtonTextStr(getString(R.string.setting_update_now))
        // For forced updates the cancel button reads exit, matching exitOrDismiss, which ends the
        // process in that case.
        binding.settingUpdateCancelTv.setButtonTextStr(if (resp.isForceUpdate()) getString(R.string.setting_update_exit) else getString(R.string.setting_update_later))
    }

    fun registerTaskListener() {
        showProgressState(binding)
        SettingRepository.getDownloadState().observeForever(this)
    }

    fun showProgressState(binding: SettingUpdateAppDialogBinding) {
        binding.settingUpdateOkTv.visibility = View.GONE
        binding.settingUpdatePb.visibility = View.VISIBLE
        // Only a non-forced update relabels cancel for background download, and a forced one keeps
        // its exit label.
        if (response?.isForceUpdate() == false) {
            binding.settingUpdateCancelTv.setButtonTextStr(getString(R.string.setting_update_background))
        }
    }

    fun updateProgress(binding: SettingUpdateAppDialogBinding, value: Int) {
        // Clamped to 0..100, so -5 shows 0% and 130 shows 100%.
        val progress = kotlin.math.min(100, kotlin.math.max(0, value))
        binding.settingUpdatePb.progress = progress
        binding.settingUpdateTitleTv.text = getString(R.string.setting_update_progress) + "$progress%"
    }

    private fun exitOrDismiss() {
        if (response?.isForceUpdate() == true) {
            // Finishes every activity in the task, then kills this process so the app fully exits.
            AppFrontBackHelper.currentActivity?.finishAffinity()
            Process.killProcess(Process.myPid())
        } else {
            scheduleDismiss()
        }
    }

    private fun onUpdateClick(v: View) {
        startUpdate()
    }

    private fun onCancelClick(v: View) {
        exitOrDismiss()
    }

    private fun onBackDismissed(resultCode: Int) {
        SettingRepository.getDownloadState().removeObserver(this)
    }

    fun startUpdate() {
        // The click listener is set only after response was checked non-null, which keeps the !!
        // in startUpdateTask from failing.
        runOnMain(::startUpdateTask)
    }

    private fun startUpdateTask() {
        ServiceLocator.getService(AppUpdateLauncher::class.java).launchUpdate(
            task = response!!,
            dialog = this
        )
    }

    private fun scheduleDismiss() {
        // Routes the dismiss through runOnMain so it happens on the main thread whichever thread
        // the task callback came from.
        runOnMain(::dismissSelf)
    }

    private fun dismissSelf() {
        dismiss()
    }

    /**
     * Receives the install outcome, and on failure opens the task's download url instead.
     */
    private fun installApkOrSkip(task: DownloadTask, success: Boolean) {
        if (!success) {
            ApkInstaller.openUrl(context, task.urlString)
        }
    }

    private fun onRetryInstall(downloadState: LiveData<DownloadTask>, success: Boolean) {
        if (!success) {
            // The url comes from the LiveData's current value, and if that value is null no
            // fallback is attempted.
            ApkInstaller.openUrl(context, downloadState.value?.urlString ?: return)
        }
    }

    companion object {
        /**
         * The response goes into the arguments so responseLazy can read it back, even after the
         * fragment is recreated.
         */
        fun newInstance(data: CheckVersionResp): AppUpdateDialog {
            return AppUpdateDialog().apply {
                arguments = Bundle().apply {
                    writeArgument(data)
                }
            }
        }

        private fun taskLogMessage(updateTask: DownloadTask): String {
            return "updateTask:" + updateTask
        }
    }

}
