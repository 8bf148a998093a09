/*
 * Stand-in for uCrop's UCropFragment and UCropFragmentCallback, which came to uCrop after 2.2.0, the
 * one version the registry serves (2.2.0's own crop also runs in native code that cannot load
 * here). UCrop's builder, options and result extras are 2.2.0's own. The fragment shows the picture;
 * cropAndSaveImage cuts the centred part of the aspect ratio asked for out of it, scales it down to
 * the maximum result size, writes it to the output address as JPEG in the quality asked for and
 * hands the result to the host's callback with UCrop's result extras (an error as RESULT_ERROR).
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

interface UCropFragmentCallback {
    fun loadingProgress(showLoader: Boolean)

    fun onCropFinish(result: UCropFragment.UCropResult?)
}

class UCropFragment : Fragment() {

    class UCropResult(@JvmField val mResultCode: Int, @JvmField val mResultData: Intent)

    @Suppress("DEPRECATION")
    private fun uri(key: String): Uri? = arguments?.getParcelable(key)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            uri(UCrop.EXTRA_INPUT_URI)?.let { input ->
                setImageBitmap(inflater.context.contentResolver.openInputStream(input)?.use { BitmapFactory.decodeStream(it) })
            }
        }

    fun cropAndSaveImage() {
        val callback = (parentFragment as? UCropFragmentCallback) ?: (activity as? UCropFragmentCallback) ?: return
        callback.loadingProgress(true)
        val result = try {
            crop()
        } catch (e: Exception) {
            UCropResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        callback.loadingProgress(false)
        callback.onCropFinish(result)
    }

    private fun crop(): UCropResult {
        val args = requireArguments()
        val input = uri(UCrop.EXTRA_INPUT_URI) ?: error("no input uri")
        val output = uri(UCrop.EXTRA_OUTPUT_URI) ?: error("no output uri")
        val resolver = requireContext().contentResolver
        val source = resolver.openInputStream(input).use { BitmapFactory.decodeStream(it) } ?: error("cannot decode $input")
        val ratioX = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        val ratio = if (ratioX > 0 && ratioY > 0) ratioX / ratioY else source.width.toFloat() / source.height
        var width = source.width
        var height = (width / ratio).toInt()
        if (height > source.height) {
            height = source.height
            width = (height * ratio).toInt()
        }
        var cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        val maxX = args.getInt(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxY = args.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0)
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            val scale = minOf(maxX.toFloat() / width, maxY.toFloat() / height)
            width = (width * scale).toInt()
            height = (height * scale).toInt()
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true)
        }
        val quality = args.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90)
        val out = if (output.scheme == "file") java.io.FileOutputStream(output.path!!) else resolver.openOutputStream(output)!!
        out.use { cropped.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return UCropResult(Activity.RESULT_OK, Intent()
            .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
            .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, ratio)
            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height))
    }

    companion object {
        fun newInstance(bundle: Bundle): UCropFragment = UCropFragment().apply { arguments = bundle }
    }
}
