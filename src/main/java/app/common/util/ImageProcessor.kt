package app.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

/** Reads, scales and saves the images a creation uploads. */
object ImageProcessor {
    /** An image's size in pixels. */
    data class Dimensions(val width: Int, val height: Int) {
        val shortSide: Int get() = minOf(width, height)
    }

    /** The image's size read from its header, or null when it cannot be decoded. */
    fun getDimensions(uri: Uri, context: Context): Dimensions? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } }
        return if (options.outWidth > 0 && options.outHeight > 0) Dimensions(options.outWidth, options.outHeight) else null
    }

    fun decodeBitmap(uri: Uri, context: Context): Bitmap? =
        runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()

    /** The image scaled so that its short side is at most [maxShortSide] (never enlarged). */
    fun scaleBitmap(uri: Uri, context: Context, maxShortSide: Int): Bitmap? {
        val bitmap = decodeBitmap(uri, context) ?: return null
        val shortSide = minOf(bitmap.width, bitmap.height)
        if (shortSide <= maxShortSide) return bitmap
        val scale = maxShortSide.toFloat() / shortSide
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /** Writes the bitmap to a new file in the cache and returns its uri, or null when it fails. */
    fun saveBitmap(bitmap: Bitmap, context: Context, format: Bitmap.CompressFormat, quality: Int): Uri? = runCatching {
        val extension = if (format == Bitmap.CompressFormat.JPEG) "jpg" else format.name.lowercase()
        val file = File(context.cacheDir, "image_${System.currentTimeMillis()}.$extension")
        file.outputStream().use { bitmap.compress(format, quality, it) }
        Uri.fromFile(file)
    }.getOrNull()
}

/** Tells remote images (http, https) from local ones. */
object ImageTypeResolver {
    fun isRemote(uri: Uri): Boolean = uri.scheme?.startsWith("http") == true

    /** The picture's type as reported: its file extension, lower case ("" when it has none). */
    fun getImageType(uri: Uri): String = uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase().orEmpty()

    fun resolve(uri: Uri): String = getImageType(uri)
}
