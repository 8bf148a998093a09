/*
 * Takes a photo through the system camera and hands back a content URI, or null. When the
 * fragment's lifecycle reaches onCreate, a TakePicture launcher is registered. takePhoto then
 * awaits a permission check, offers a settings dialog on denial, creates a temporary JPEG file
 * exposed through FileProvider, and launches the camera. The result handler reads the shared
 * tempUri and callback fields, deletes the file when the capture fails, and clears both fields.
 * The helper therefore has to observe the fragment before onCreate, and takePhoto must run only
 * after that.
 */
package com.pelneren.moss.common.util

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.AppContext
import app.ui.PermissionResultListener
import com.pelneren.moss.common.ui.activity.BaseActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger
import ui.dialog.ConfirmDialogFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraHelper(private val fragment: Fragment) : DefaultLifecycleObserver {

    /**
     * Assigned only in onCreate, so takePhoto relies on onCreate having run before it.
     */
    private lateinit var takePicture: ActivityResultLauncher<Uri>
    /**
     * tempUri and callback hold a single pending capture between launch and result, so a second
     * takePhoto call before the result overwrites them.
     */
    private var tempUri: Uri? = null
    private var callback: ((Uri?) -> Unit)? = null

    init {
        // Registering as an observer here is what makes onCreate run and register the launcher.
        fragment.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        takePicture = fragment.registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (!fragment.isActive) {
                // An inactive fragment gets null whether or not the capture succeeded.
                callback?.invoke(null)
                return@registerForActivityResult
            }
            
            if (success) {
                callback?.invoke(tempUri)
            } else {
                // On cancel or failure the empty temp file is deleted through its FileProvider
                // URI, and a failed delete is only logged.
                tempUri?.let {
                    try {
                        fragment.requireContext().contentResolver.delete(it, null, null)
                    } catch (e: Exception) {
                        Logger.error("CameraHelper") { "Failed to delete temp file: ${e.message}" }
                    }
                }
                callback?.invoke(null)
            }
            // Cleared after delivery so a later result can't reach an old callback or file.
            callback = null
            tempUri = null
        }
    }

    /**
     * Start the camera to take a photo and return the file URI through the callback.
     *
     * @param callback The callback that receives the URI of the captured image (can be null if cancelled or error).
     */
    suspend fun takePhoto(callback: (Uri?) -> Unit) {
        try {
            if (!fragment.isActive) {
                callback(null)
                return
            }

            // The host activity must be a BaseActivity, because requestPermissions2 is called on
            // it; a failed cast lands in the catch below and yields null.
            val activity = fragment.requireActivity() as BaseActivity
            // Suspends until CheckPermissionCallback completes the deferred.
            val hasPermission = checkPermission(activity).await()
            
            // Permission denied
            if (!hasPermission) {
                // 1. Use builtin strings for buttons
                val cancel = ColorUtils.getString(R.string.cancel)
                // The clicked button's text is compared with this string to detect the settings
                // button.
                val confirm = ColorUtils.getString(R.string.go_to_settings)
                
                // 2. Show guidance dialog
                ConfirmDialogFragment.show(
                    fragmentManager = activity.supportFragmentManager,
                    title = ColorUtils.getString(R.string.camera_permission_title),
                    desc = ColorUtils.getString(R.string.camera_permission_content),
                    actionButtons = ConfirmDialogFragment.cancelAndConfirm(cancel, confirm),
                    cancelableOutside = false,
                    onClick = { btnText ->
                        if (btnText == confirm) {
                            // 3. Navigate to app settings
                            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // The package-scheme URI opens this app's own details page in system
                            // settings.
                            intent.data = android.net.Uri.fromParts("package", activity.packageName, null)
                            activity.startActivity(intent)
                        }
                    }
                )
                return
            }

            val uri = createImageFile(activity)
            if (uri != null) {
                // The state is stored before launch so the result handler can find the file and
                // the callback.
                tempUri = uri
                this.callback = callback
                takePicture.launch(uri)
            } else {
                callback(null)
            }
        } catch (e: Exception) {
            // Any exception reports null and drops pending state.
            Logger.error("CameraHelper") { "takePhoto failed: ${e.message}" }
            callback(null)
            tempUri = null
            this.callback = null
        }
    }

    /**
     * Check permissions and request authorization.
     */
    private fun checkPermission(activity: BaseActivity): CompletableDeferred<Boolean> {
        val result = CompletableDeferred<Boolean>()
        
        // Permissions to request
        val permissions = mutableListOf<String>()
        
        // CAMERA is a dangerous permission and must be explicitly requested
        permissions.add(Manifest.permission.CAMERA)
        
        // WRITE_EXTERNAL_STORAGE is needed on Android 9 and lower
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Android 9 (API 28) and lower also ask for storage, so the list then holds two
            // entries.
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        
        val permArray = permissions.toTypedArray()
        
        // Use BaseActivity.requestPermissions2 and pass current activity and callback
        activity.requestPermissions2(activity, permArray, true, CheckPermissionCallback(permissions, result))
        
        return result
    }

    private suspend fun createImageFile(activity: BaseActivity): Uri? {
        return withContext(Dispatchers.IO) {
            try {
                // createTempFile adds random digits after this prefix, so two photos within the
                // same second still get distinct names.
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val imageFileName = "JPEG_${timeStamp}_"
                val storageDir = AppContext.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val image = File.createTempFile(imageFileName, ".jpg", storageDir)
                
                // Use the activity context passed in
                FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.fileprovider",
                    image
                )
            } catch (e: Throwable) {
                Logger.error("CameraHelper") { "Failed to create image file: ${e.message}" }
                null
            }
        }
    }

    companion object {
        /**
         * Factory method for CameraHelper.
         */
        fun create(fragment: Fragment): CameraHelper {
            return CameraHelper(fragment)
        }
    }

    /**
     * Permission-result callback that completes the result with whether all requested permissions were granted.
     */
    private class CheckPermissionCallback(
        private val requested: List<String>,
        private val result: CompletableDeferred<Boolean>
    ) : PermissionResultListener {
        override fun onResult(perms: Array<String>, grantResults: IntArray) {
            // Already granted permissions are reported first, in a call of their own, before the
            // rest: once all requested ones are held the answer is yes, and a part that only
            // grants waits for the rest.
            if (requested.all { ContextCompat.checkSelfPermission(AppContext.context, it) == PackageManager.PERMISSION_GRANTED }) {
                result.complete(true)
                return
            }
            // For example, with CAMERA and WRITE_EXTERNAL_STORAGE requested and CAMERA already
            // held, a first call with perms=[CAMERA] and grants=[GRANTED] returns here and waits
            // for the second call.
            if (perms.size < requested.size && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) return
            // Only a call covering every requested permission can succeed; for example, a later
            // partial call with grants=[DENIED] has size 1 against 2 and completes false.
            if (grantResults.size == requested.size) {
                var isAllowed = true
                for (permResult in grantResults) {
                    if (permResult != PackageManager.PERMISSION_GRANTED) {
                        isAllowed = false
                        break
                    }
                }
                // CompletableDeferred.complete has no effect once the deferred is completed, so
                // only the first answer counts.
                result.complete(isAllowed)
            } else {
                result.complete(false)
            }
        }
    }
}
