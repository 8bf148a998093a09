/*
 * Requests runtime permissions for a PermissionActivity and reports the results to a
 * PermissionResultListener. requestPermissions2 reports permissions that are already granted at
 * once, can show a rationale dialog, and marks pending permissions in an MMKV store. It keeps the
 * listener, whose hash becomes the request code. onRequestPermissionsResult2 must then get the
 * system result; it matches that code, marks denials with no rationale as permanent, closes the
 * dialog and forwards the results. Only one listener is kept, so a newer request replaces an older
 * one.
 */
package app.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.privacy.MessageDialog
import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.util.R
import java.util.Arrays

internal class PermissionContext : PermissionHandler {
    var resultListener: PermissionResultListener? = null
    var dialog: Dialog? = null

    override fun onRequestPermissionsResult2(code: Int, permissions: Array<out String>, grantResults: IntArray, activity: Activity) {
        // A result whose code does not match the current listener's code is ignored, for example
        // one left over from a replaced request.
        if (code == requestCode(resultListener)) {
            permissions.forEachIndexed { index, permission ->
                if (index >= grantResults.size) return@forEachIndexed
                // A denial for which the system would not show a rationale is rewritten in place
                // to DENIED_PERMANENTLY before the array is forwarded.
                if (grantResults[index] == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                ) {
                    grantResults[index] = DENIED_PERMANENTLY
                }
            }
            dialog?.dismiss()
            dialog = null
            resultListener?.onResult(permissions, grantResults)
        }
    }

    /**
     * Request permission
     * @param permission permission
     * @param showRationaleOnDenied should show a rationale when permission denied
     * @param callBack [{Boolean->Unit}] invoked with true when permanently denied, false when otherwise denied
     * @param grantedRunnable [()->Unit] only invoked when granted.
     */
    override fun requestPermission(
        requestContext: PermissionActivity,
        permission: String,
        showRationaleOnDenied: Boolean,
        callBack: ((Boolean) -> Unit)?,
        grantedRunnable: () -> Unit
    ) {
        // GrantCallback looks only at the first result, which fits this single-permission array.
        requestPermissions2(
            requestContext,
            arrayOf(permission),
            showRationaleOnDenied,
            GrantCallback(grantedRunnable, callBack)
        )
    }

    /**
     * Request multiple permissions
     * @param showRationaleOnDenied should show a rationale when permission denied
     * @param resultListenerAsync callback on permissions' result
     */
    override fun requestPermissions2(
        requestContext: PermissionActivity,
        permissions: Array<out String>,
        showRationaleOnDenied: Boolean,
        resultListenerAsync: PermissionResultListener
    ) {
        // Without a host context nothing is requested and no callback fires.
        val activity = requestContext.getHostContext() ?: return
        val notGrantedPermissions = permissions.filterUngranted(activity)
        // When every permission is already granted, the listener gets PERMISSION_GRANTED for each
        // one and the system is not asked.
        if (notGrantedPermissions.isEmpty()) {
            val grantedResults = IntArray(permissions.size)
            Arrays.fill(grantedResults, PackageManager.PERMISSION_GRANTED)
            resultListenerAsync.onResult(permissions, grantedResults)
            return
        }

        // Example: a request for CAMERA and READ_EXTERNAL_STORAGE with only CAMERA granted reports
        // [CAMERA] as granted now. Storage is reported later from the system result, so the
        // listener can be called twice.
        val alreadyGranted = permissions.toMutableList().also {
            it.removeAll(notGrantedPermissions.toList())
        }
        if (alreadyGranted.isNotEmpty()) {
            val alreadyGrantedResult = IntArray(alreadyGranted.size)
            Arrays.fill(alreadyGrantedResult, PackageManager.PERMISSION_GRANTED)
            resultListenerAsync.onResult(alreadyGranted.toTypedArray(), alreadyGrantedResult)
        }
        dialog?.dismiss()
        dialog = null
        // A rationale is considered only for the first ungranted permission, and only when the
        // host context is an Activity.
        if (showRationaleOnDenied) {
            (activity as? Activity)?.let {
                dialog = it.buildRationaleDialog(notGrantedPermissions.first())
            }
        }
        // Marks each permission as requested. This runs after the dialog is built, so the first
        // request still reads the default true in buildRationaleDialog.
        notGrantedPermissions.forEach {
            permissionStore.encode(it, false)
        }
        // The listener must be stored before requesting, because onRequestPermissionsResult2
        // recomputes the code from it.
        resultListener = resultListenerAsync
        requestContext.requestPermissions(notGrantedPermissions, requestCode(resultListenerAsync))
    }

    /**
     * Check if permission has been granted
     * @param permission [String] permission
     * @return [PackageManager.PERMISSION_GRANTED] or [PackageManager.PERMISSION_DENIED]
     */
    override fun checkSelfPermission(context: Context, permission: String): Int {
        // Any exception from the check is printed and reported as PERMISSION_DENIED.
        return runCatching {
            context.checkPermission(permission, Process.myPid(), Process.myUid())
        }.onFailure {
            it.printStackTrace()
        }.getOrDefault(PackageManager.PERMISSION_DENIED)
    }

    private fun Array<out String>.filterUngranted(context: Context): Array<String> {
        return filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
    }

    /**
     * Keeps the low 16 bits of the hash, e.g. 0x12345678 becomes 0x5678. A null listener hashes to
     * 0 in Kotlin, giving code 0.
     */
    private fun requestCode(requestListener: Any?) = requestListener.hashCode() and 0xffff

    /**
     * Shows the rationale dialog for a denied permission that has a message
     */
    private fun Activity.buildRationaleDialog(firstPermission: String): Dialog? {
        val isDenied = this.checkSelfPermission(firstPermission) == PackageManager.PERMISSION_DENIED
        val isFirstRequest = permissionStore.decodeBool(firstPermission, true)
        val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, firstPermission)
        val messageRes = permissionMessages[firstPermission]
        // A dialog appears only for a denied permission that has a message and that is either
        // being requested for the first time or needs a rationale. After a permanent denial, no
        // dialog is shown.
        return if (isDenied && messageRes != null && (isFirstRequest || shouldShowRationale)) {
            MessageDialog(this).apply {
                setMessage(messageRes)
                show()
            }
        }
        else {
            null
        }
    }

    internal companion object {

        /**
         * It is negative and distinct from PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1), so
         * callers can tell the three apart.
         */
        const val DENIED_PERMANENTLY = -2

        /**
         * Only these three permissions have rationale text; any other permission never gets a
         * dialog.
         */
        val permissionMessages = mapOf(
            Manifest.permission.READ_EXTERNAL_STORAGE to R.string.storage_permission_rationale,
            Manifest.permission.WRITE_EXTERNAL_STORAGE to R.string.storage_permission_rationale,
            Manifest.permission.CAMERA to R.string.camera_permission_rationale
        )

        /**
         * It is keyed by permission name, and a missing entry decodes as true, meaning never
         * requested.
         */
        val permissionStore = MMKV.mmkvWithID("PermissionContext")
    }

    class GrantCallback(
        private val granted: () -> Unit,
        private val callback: ((Boolean) -> Unit)?
    ): PermissionResultListener {
        override fun onResult(permissions: Array<out String>, grantResults: IntArray) {
            // Only the first result counts; an empty array falls to else and calls
            // callback(false).
            when (grantResults.firstOrNull()) {
                PackageManager.PERMISSION_GRANTED -> granted()
                DENIED_PERMANENTLY -> callback?.invoke(true)
                else -> callback?.invoke(false)
            }
        }
    }
}
