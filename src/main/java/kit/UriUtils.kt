package kit

import android.net.Uri

object UriUtils {
    /** Whether the uri names a file on this device (file or content scheme). */
    fun isLocal(uri: Uri): Boolean = uri.scheme == "file" || uri.scheme == "content"
}
