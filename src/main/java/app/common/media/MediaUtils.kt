package app.common.media

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/** The kinds of media the app reads. */
enum class MediaType { Image }

/** What is known of a media file: its MIME types, best first. */
data class MediaInfo(val mimeTypes: List<String>)

object MediaUtils {
    /**
     * The MIME types of [uri]: the one the content resolver gives, the one its extension names and,
     * for images, the one the decoder reads from its header; null when none is known.
     */
    fun getMediaInfo(context: Context, uri: Uri, type: MediaType): MediaInfo? {
        val fromResolver = context.contentResolver.getType(uri)
        val fromName = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).takeIf { it.isNotEmpty() }
            ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) }
        val fromHeader = if (type == MediaType.Image) {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } }
            options.outMimeType
        } else null
        val types = listOfNotNull(fromResolver, fromName, fromHeader).distinct()
        return if (types.isEmpty()) null else MediaInfo(types)
    }
}

object FileSizeUtils {
    /** The size of the file behind [uri] in bytes, or null when it cannot be read. */
    fun getSize(uri: Uri, context: Context): Long? {
        if (uri.scheme == "file") return uri.path?.let { File(it) }?.takeIf { it.isFile }?.length()
        return runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
            }
        }.getOrNull()
    }
}
