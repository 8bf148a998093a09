package com.pelneren.moss.common.util

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Takes a photo with the system camera app into a file of the app's cache (handed over through
 * the app's FileProvider). Built with its fragment, before it starts, as result launchers must be.
 */
class CameraHelper(private val fragment: Fragment) {
    private var output: Uri? = null
    private var callback: ((Uri?) -> Unit)? = null

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = output.takeIf { taken }
        output = null
        callback?.also { callback = null }?.invoke(uri)
    }

    /** Opens the camera; [callback] gets the photo's uri, or null when none was taken. */
    fun takePhoto(callback: (Uri?) -> Unit) {
        val context = fragment.requireContext()
        val file = File(context.cacheDir, "camera/photo_${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs() }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        output = uri
        this.callback = callback
        launcher.launch(uri)
    }
}
