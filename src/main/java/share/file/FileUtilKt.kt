/*
 * Encodes a Bitmap either into the shared gallery through MediaStore or into a share_cache folder
 * under the app cache directory. Both use a "hailuo_" name built from the current Unix second, and
 * both encode through compressBitmapTo, which turns exceptions into false. The gallery path
 * inserts a MediaStore row before writing and deletes it again when no save succeeds, so a failure
 * leaves no empty entry.
 */
package share.file

import app.AppContext
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 保存图片到相册
 */
internal fun insertBitmapToGallery(
    context: Context,
    bitmap: Bitmap?,
    fileFormat: ImageFormat = ImageFormat.JPG
): Uri? {
    var savedUri: Uri? = null
    var insertedUri: Uri? = null
    try {
        // 名称
        val fileTime = System.currentTimeMillis() / 1000
        // Millisecond time is cut to whole seconds, e.g. 1700000000123 becomes 1700000000. Two
        // saves within the same second therefore get the same name.
        val fileName = "hailuo_$fileTime.${fileFormat.extension}"
        // 类型
        val fileMimeType = fileFormat.mimeType
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.MIME_TYPE, fileMimeType)
        values.put(MediaStore.MediaColumns.DATE_ADDED, fileTime)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, fileTime)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        // 访问
        val currentSDKInt = Build.VERSION.SDK_INT
        // From Android Q on, MediaStore places the file through RELATIVE_PATH under DCIM/hailuo.
        // Below Q, the full path is built here and stored in the DATA column.
        if (currentSDKInt >= Build.VERSION_CODES.Q) {
            // 方式1： Android10以上，仅保存到公开目录MediaStore
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}/hailuo")
        } else {
            // 方式2：Android10以下，需要自行创建文件路径，并插入 MediaStore
            val publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val saveDir = File(publicDir, "hailuo")
            // Returns null before any MediaStore row exists when the folder can be neither found
            // nor created.
            if (saveDir.exists().not() && saveDir.mkdirs().not()) {
                return null
            }
            val file = File(saveDir, fileName)
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }
        // 插入
        val contentResolver = context.contentResolver
        val openUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        // This is recorded right after the insert so that the finally block can remove the row
        // after any later failure or early return.
        insertedUri = openUri
        // An early return here still runs finally, and because savedUri is still null the new row
        // is deleted.
        val outputStream = contentResolver.openOutputStream(openUri) ?: return null

        // 输出
        outputStream.use { os ->
            val saveResult = bitmap?.compressBitmapTo(
                os,
                if (fileFormat == ImageFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            ) ?: false
            // The URI is kept only when encoding succeeds, and a null bitmap counts as a failure.
            savedUri = if (saveResult) openUri else null
            // 通知数据变化
            contentResolver.update(openUri, values, null, null)
            // 兼容方式2，通过发送广播通知
            if (currentSDKInt < Build.VERSION_CODES.Q) {
                // Below Q the file was placed by path, so a media scanner broadcast asks the
                // system to index it.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, openUri))
            }
        }

    } catch (ex: Exception) {
        ex.printStackTrace()
    } finally {
        // This runs on success, exception and early return alike. runCatching keeps a failed
        // delete from throwing out of finally.
        if (savedUri == null) {
            insertedUri?.let { uri -> runCatching { context.contentResolver.delete(uri, null, null) } }
        }
    }
    return savedUri
}

/**
 * 保存图片到缓存
 */
internal fun saveBitmapToCache(
    bitmap: Bitmap?,
    fileFormat: ImageFormat = ImageFormat.JPG
): File? {
    val fileName = "hailuo_${System.currentTimeMillis() / 1000}.${fileFormat.extension}"
    try {
        val cacheDir = File(AppContext.application.cacheDir.absolutePath, "share_cache")
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null
        }
        // clear cache
        cacheDir.listFiles()?.forEach { cache ->
            val cacheName = cache.name
            // Every earlier "hailuo_" file is removed before writing, so the cache keeps at most
            // the newest shared image.
            if (cacheName.startsWith("hailuo_")) {
                cache.delete()
            }
        }
        val file = File(cacheDir, fileName)
        val saveResult = bitmap?.let { bmp ->
            FileOutputStream(file).use { os ->
                bmp.compressBitmapTo(
                    os,
                    if (fileFormat == ImageFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                )
            }
        } ?: false
        // Both a null bitmap and a false result from compress return null instead of the file.
        if (!saveResult) {
            return null
        }
        return file
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return null
}

/**
 * 输出[Bitmap]到[outputStream]
 */
internal fun Bitmap.compressBitmapTo(
    outputStream: OutputStream,
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    compressQuality: Int = 100,
): Boolean {
    return try {
        // compress returns false when the bitmap cannot be encoded. The default quality 100
        // applies to JPEG, and PNG ignores it.
        compress(compressFormat, compressQuality, outputStream)
    } catch (ex: Exception) {
        ex.printStackTrace()
        false
    }
}
