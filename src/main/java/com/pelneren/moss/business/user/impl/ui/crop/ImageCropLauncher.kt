/*
 * Prepares an image for cropping and turns the crop screen's result into ImageCropArgs. A crop
 * request from a fragment starts a coroutine on the IO dispatcher. Remote paths are first
 * downloaded through Glide to a local file, and the source is then copied into the app cache. A
 * destination cache URI is derived, and both URIs go to the activity-result launcher as
 * CropParams. The companion contract maps CropParams to an Intent and reads UCrop's output URI
 * back from the result.
 */
package com.pelneren.moss.business.user.impl.ui.crop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import app.AppContext

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelneren.moss.common.util.isNotNullOrEmpty
import com.yalantis.ucrop.UCrop

import coroutine.AppDispatchers

import imagecrop.ImageCropArgs
import imagecrop.ImageCropListener

import java.io.File
import java.io.InputStream

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class ImageCropLauncher(
    private val launcher: ActivityResultLauncher<CropParams>
) : ImageCropListener {

    private var pendingUri: Uri? = null

    companion object {
        fun makeCropContract(): ActivityResultContract<CropParams, ImageCropArgs> {
            return object : ActivityResultContract<CropParams, ImageCropArgs>() {
                override fun createIntent(context: Context, input: CropParams): Intent {
                    return ImageCropActivity.createIntent(context, input)
                }

                /**
                 * resultCode is not checked, so a missing result Intent just yields a null
                 * outImageUri.
                 */
                override fun parseResult(resultCode: Int, intent: Intent?): ImageCropArgs {
                    return ImageCropArgs(
                        outImageUri = intent?.let { UCrop.getOutput(it) }
                    )
                }
            }
        }
    }

    override fun onImageCropRequested(fragment: Fragment, args: ImageCropArgs) {
        // The view lifecycle scope cancels the prepare coroutine once the fragment's view is
        // destroyed.
        launchCrop(fragment.context, fragment.viewLifecycleOwner.lifecycleScope, args.getInImageUriString())
    }


    /**
     * onResult receives the downloaded file's absolute path, or null if the load fails.
     */
    private fun downloadImage(context: Context, path: String, onResult: (String?) -> Unit) {
        Glide.with(context)
            .asFile()
            .load(path)
            .listener(object : RequestListener<File> {
                override fun onResourceReady(
                    resource: File,
                    model: Any,
                    target: Target<File>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    onResult(resource.absolutePath)
                    // Returning false lets Glide continue its normal handling of the request after
                    // the callback.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>,
                    isFirstResource: Boolean
                ): Boolean {
                    onResult(null)
                    return false
                }
            }).submit()
    }

    private fun createCacheUri(path: String): Uri {
        val context = AppContext.context
        return File(context.cacheDir, path).toUri()
    }

    private fun launchCrop(context: Context?, scope: CoroutineScope, path: String) {
        // Downloading and copying are blocking I/O, so they run on the IO dispatcher rather than
        // the caller's thread.
        scope.launch(AppDispatchers.io()) {
            if (context == null) return@launch
            val destinationUri: Uri
            val sourceUri: Uri
            pendingUri = null
            // Remote images are downloaded to a local file before cropping
            val imageUriString = suspendCoroutine<String?> { continuation ->
                if (path.startsWith("http")) {
                    downloadImage(context, path) {
                        continuation.resume(it)
                    }
                } else {
                    continuation.resume(path)
                }
            }
            // A failed download gives null and skips cropping without launching anything.
            if (imageUriString.isNotNullOrEmpty()) {
                try {
                    // The same source path always maps to the same copy name, so repeat requests
                    // overwrite one cache file.
                    val cacheFileName = "copy_${path.hashCode()}"
                    sourceUri = copyStreamToCache(imageUriString!!, cacheFileName)
                    // With a path hash of 12345 and a clock of 5999 ms, the output name is
                    // "crop_5_copy_12345".
                    val outputUri = "crop_${System.currentTimeMillis() / 1000}_${cacheFileName}"
                    destinationUri = createCacheUri(outputUri)
                    pendingUri = destinationUri
                    launcher.launch(CropParams(sourceUri, destinationUri))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    private fun copyStreamToCache(sourcePath: String, cachePath: String): Uri {
        val cacheFile = File(AppContext.context.cacheDir, cachePath)
        val sourceStream: InputStream =
            if (sourcePath.startsWith("content://")) {
                AppContext.context.contentResolver.openInputStream(
                    sourcePath.toUri()
                )!!
            } else {
                val sourceFile = File(sourcePath)
                sourceFile.inputStream()
            }
        val destinationStream = cacheFile.outputStream()
        try {
            // The copy uses a 1024-byte buffer, and read returns -1 at end of stream to stop the
            // loop.
            val bytes = ByteArray(1024)
            var length = sourceStream.read(bytes)
            while (length > -1) {
                destinationStream.write(bytes, 0, length)
                length = sourceStream.read(bytes)
            }
            destinationStream.flush()
        } finally {
            sourceStream.close()
            destinationStream.close()
        }
        return cacheFile.toUri()
    }

    @Parcelize
    data class CropParams(
        val uri: Uri,
        val outputUri: Uri
    ) : Parcelable
}
