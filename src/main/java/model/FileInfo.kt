package model

import android.net.Uri
import java.io.File

/** A file to upload: its name, size in bytes, MIME type, where it is read from, and its MD5 (hex). */
data class FileInfo(
    val name: String,
    val length: Long,
    val mimeType: String,
    val uri: Uri?,
    val md5: String,
    val file: File? = null,
) {
    /** The name's extension, without the dot ("" when it has none). */
    val extension: String
        get() = name.substringAfterLast('.', "")
}
