package app.upload

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import app.common.util.FileUtils
import model.FileInfo
import java.io.File

/** Reads a content or file address's name, size, MIME type and MD5 for an upload. */
object FileInfoFactory {
    /** [originName], when given, names the file; else the provider's display name, else the address's last part. */
    fun fromUri(context: Context, uri: Uri, originName: String): FileInfo {
        val resolver = context.contentResolver
        var name = originName
        var size = -1L
        if (uri.scheme == "content") {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    if (name.isEmpty()) name = cursor.getString(0).orEmpty()
                    if (!cursor.isNull(1)) size = cursor.getLong(1)
                }
            }
        }
        val file = if (uri.scheme == "file") uri.path?.let { File(it) } else null
        if (name.isEmpty()) name = uri.lastPathSegment.orEmpty()
        if (size < 0) size = file?.length() ?: 0L
        val extension = name.substringAfterLast('.', "")
        val mimeType = resolver.getType(uri) ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: extension
        val md5 = resolver.openInputStream(uri)?.use { FileUtils.md5Of(it) }.orEmpty()
        return FileInfo(name, size, mimeType, uri, md5, file)
    }
}
