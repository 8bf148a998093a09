package upload

import android.net.Uri
import app.AppContext
import java.io.File

/**
 * The path of a local file holding this picked content, for the uploader: a file uri's own path, or
 * a copy of the content under the cache folder, named by the uri's last segment.
 */
fun Uri.toUploadSource(): String {
    if (scheme == "file") return path.orEmpty()
    val context = AppContext.context
    val name = lastPathSegment?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "upload"
    val file = File(File(context.cacheDir, "upload").apply { mkdirs() }, name)
    context.contentResolver.openInputStream(this)?.use { input -> file.outputStream().use { input.copyTo(it) } }
    return file.absolutePath
}
