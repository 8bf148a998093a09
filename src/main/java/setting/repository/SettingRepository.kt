/*
 * Keeps app settings as delegated properties backed by one shared multi-process MMKV store, wraps
 * several backend calls made through NetworkManager, and runs a single APK download whose state is
 * published through one LiveData. downLoadApk runs on the main thread. It cancels any earlier
 * call, stores a fresh DownloadTask and enqueues an OkHttp call. Its callbacks then post progress,
 * success or error states, each a copy of that task. The file goes under the cache directory in an
 * apk folder, named by buildApkPath from an MD5 of the URL. That folder is emptied before each
 * write.
 */
package setting.repository

import network.result.ApiResult
import device.DeviceInfo
import charge.ChargeAlert
import charge.ComboInfo
import app.AppContext
import app.common.util.ApkInstaller
import app.common.util.AppFrontBackHelper
import app.common.util.JsonUtils
import app.download.DownloadTask
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.util.checkFile
import kv.MmkvDelegates
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import log.Logger
import network.manager.NetworkManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import update.CheckVersionResp

object SettingRepository {
    private const val REPO_NAME = "SettingRepository"
    /**
     * Multi-process mode lets the app's other processes read and write this same store, which
     * every property below uses.
     */
    private val store = MMKV.mmkvWithID(REPO_NAME, MMKV.MULTI_PROCESS_MODE)
    private const val KEY_NIGHT_MODE = "night_mode"

    /**
     * Each inferred delegate takes its stored type from the default, which is returned until a
     * value is written; here the default is MODE_NIGHT_YES.
     */
    var nightMode by MmkvDelegates.createInferredDelegate(
        store,
        KEY_NIGHT_MODE,
        AppCompatDelegate.MODE_NIGHT_YES
    )

    private const val KEY_DEVICE_REGISTER_TIME = "device_register_time"

    /**
     * 设备注册时间
     */
    var deviceRegisterTime by MmkvDelegates.createInferredDelegate(
        store,
        KEY_DEVICE_REGISTER_TIME,
        0L
    )

    /**
     * 注册设备
     */
    fun registerDevice(androidID: String, uuid: String): DeviceInfo? {
        // Yields null when either the call result or its data is null.
        return NetworkManager.post<DeviceInfo>(
            path = "/v1/api/user/device/register", extraData = mapOf(
                "androidID" to androidID, "uuid" to uuid
            )
        )?.data
    }

    private const val KEY_SHOW_PROCESS_FLOATING_VIEW = "show_process_floating_view"

    var showProcessFloatingView by MmkvDelegates.createInferredDelegate(
        store,
        KEY_SHOW_PROCESS_FLOATING_VIEW,
        true
    )

    @WorkerThread
    fun fetchUpdateInfo(): CheckVersionResp? {
        // Only the data payload is returned, and it is null when the call result or its data is
        // null.
        return NetworkManager.get<CheckVersionResp>(path = "/public/app/update_info")?.data
    }

    fun fetchCancelCheck(): ApiResult<Any> {
        // Unlike fetchUpdateInfo, this returns the whole ApiResult instead of unwrapping its data.
        return NetworkManager.get(path = "/v2/api/user/account/cancel/check")
    }

    /**
     * 已经展示过的引导缓存
     */
    var hasShowedIntroCache by MmkvDelegates.createInferredDelegate(
        store,
        "hasShowedIntroCache",
        ""
    )

    /**
     * 获取旧套餐信息
     */
    fun fetchOldCombo(): ApiResult<ComboInfo> {
        return NetworkManager.get(path = "/v1/api/charge/combo/get_old_combo")
    }

    /**
     * 检测是否弹出充值提示框
     */
    fun fetchAlertCheck(): ChargeAlert? {
        return NetworkManager.get<ChargeAlert>(path = "/v1/api/charge/check_alert")?.data
    }

    /**
     * Stored under the key "hasAlertMonth"; -1 is returned while nothing has been saved.
     */
    var alertMonth by MmkvDelegates.createInferredDelegate(
        store,
        "hasAlertMonth",
        -1
    )

    fun postAlertClose(
        id: String,
        closePosition: Int,
        actionChecked: Boolean = false
    ): ApiResult<Any> {
        // The three arguments become a JSON object body, with actionChecked false unless the
        // caller passes it.
        val requestJson = JsonUtils.jsonObjectOf(
            "id" to id,
            "closePosition" to closePosition,
            "actionChecked" to actionChecked
        )
        return NetworkManager.postJson<Any>(
            url = "/v1/api/alert_close",
            body = requestJson
        )
    }

    /**
     * 安装包下载
     */
    private val downloadState: MutableLiveData<DownloadTask> = MutableLiveData()
    private const val LOG_TAG = "SettingRepository"

    @MainThread
    fun downLoadApk(url: String) {
        // The early return also covers a finished successful task for the same URL, so repeating
        // the call does nothing. With no task yet, urlString is null, so a download starts.
        if (downloadState.value?.urlString == url
            && downloadState.value?.isError == false
        ) {// 同一地址且未出错时不重新下载
            Logger.log(LOG_TAG) { "apk is downloading" }
            return
        }
        Logger.log(LOG_TAG) { "start download $url" }
        // Cancelling first matters because onFailure and the catch block skip error posts for
        // cancelled calls, so the old call cannot overwrite the new task's state.
        val currentCall = downloadState.value?.call
        currentCall?.cancel()
        val newRequest = Request.Builder().url(url).build()
        val newCall = NetworkManager.createEmptyClient().newCall(newRequest)
        val newTask = DownloadTask(url, isSuccess = false, isError = false, progress = 0, call = newCall)
        // setValue is used directly on the main thread, while the OkHttp callbacks run off it and
        // must use postValue.
        downloadState.value = newTask
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (call.isCanceled()) return
                downloadState.postValue(newTask.copy(isError = true))
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx reply is closed and reported as an error without touching any file.
                if (!response.isSuccessful) {
                    Logger.log(LOG_TAG) { "download err code ${response.code}" }
                    response.close()
                    downloadState.postValue(newTask.copy(isError = true))
                    return
                }
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                val buffer = ByteArray(4096)
                var bytesRead: Int
                var progress: Long = 0

                try {
                    // A null body throws here, and the catch block below turns that into an error
                    // state.
                    inputStream = response.body!!.byteStream()
                    // contentLength is -1 when unknown, in which case every progress post below
                    // reports 0.
                    val fileLength = response.body!!.contentLength()

                    // 使用缓存目录路径
                    val apkFile = File(buildApkPath(url))
                    apkFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
                    // Every file already in the apk folder is deleted, so only the newest download
                    // remains there.
                    apkFile.parentFile?.listFiles()?.forEach {
                        it.delete()
                    }
                    // The double negation reads as "file exists", so a leftover target file is
                    // removed before writing.
                    if (!apkFile.exists().not()) {
                        apkFile.delete()
                    }
                    outputStream = FileOutputStream(apkFile)

                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        progress += bytesRead
                        // One post per read of up to 4096 bytes, e.g. 2048 read of 8192 gives
                        // (2048/8192*100).toInt() = 25.
                        downloadState.postValue(
                            newTask.copy(
                                progress = if (fileLength > 0) (progress * 1f / fileLength * 100).toInt() else 0
                            )
                        )
                    }

                    outputStream.flush()
                    Logger.log(LOG_TAG) { "finish download $url" }
                    downloadState.postValue(
                        newTask.copy(
                            file = apkFile,
                            isSuccess = true,
                            progress = 100
                        )
                    )
                    // With no active observer, the finished file goes to checkFile, and
                    // installation from the current activity follows only when res is false. Every
                    // posted state is a copy of newTask, so urlString is the same URL whichever
                    // copy value holds.
                    if (!downloadState.hasActiveObservers()) {
                        checkFile(apkFile) { res ->
                            if (!res) {
                                val activity = AppFrontBackHelper.currentActivity
                                if (activity != null) {
                                    downloadState.value?.urlString?.let {
                                        ApkInstaller.install(
                                            activity,
                                            it
                                        )
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.log(LOG_TAG) { "download err $e" }
                    // Failures after cancellation are logged but never posted.
                    if (!call.isCanceled()) downloadState.postValue(newTask.copy(isError = true))
                    e.printStackTrace()
                } finally {
                    // Each stream is closed in its own try so a failing close of one does not skip
                    // the other.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {

                    }
                    try {
                        outputStream?.close()
                    } catch (e: IOException) {

                    }
                }
            }
        })
    }

    private fun md5Hex(input: String): String {
        val md5MessageDigest = MessageDigest.getInstance("MD5")
        val digest = md5MessageDigest.digest(input.toByteArray())
        // Signum 1 keeps the number positive, and padStart restores dropped leading zeros; a
        // digest starting 0x0f gives 31 hex digits before padding to 32.
        val bigInt = BigInteger(1, digest)
        return bigInt.toString(16).padStart(32, '0')
    }

    private fun buildApkPath(url: String): String {
        // The external cache directory is used when available, otherwise the internal cache
        // directory.
        val rootPath =
            AppContext.application.externalCacheDir?.absolutePath
                ?: AppContext.application.cacheDir.absolutePath
        // Result looks like <cache>/apk/<32 hex chars>.apk, so one URL always maps to the same
        // path.
        val fileName = md5Hex(url).plus(".").plus("apk")
        val prettyPath = "/apk/$fileName"
        return rootPath.plus(prettyPath)
    }

    fun getDownloadState(): MutableLiveData<DownloadTask> {
        // Callers receive the mutable instance itself, so they can observe it or set values on it.
        return downloadState
    }
}
