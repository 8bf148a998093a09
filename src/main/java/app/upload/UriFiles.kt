package app.upload

import android.net.Uri
import app.AppContext
import java.io.File

/** The file behind this uri: the file itself, or a copy in the cache for a content uri. */
fun Uri.fromUri(): File {
    if (scheme == "file" || scheme == null) return File(path!!)
    val name = lastPathSegment?.substringAfterLast('/')?.takeIf { it.contains('.') } ?: "upload_${System.currentTimeMillis()}.jpg"
    val copy = File(AppContext.context.cacheDir, name)
    AppContext.context.contentResolver.openInputStream(this)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
    return copy
}
