package files

import android.net.Uri
import java.io.File

/** The file a file:// [Uri] names; null for any other kind of address. */
fun Uri.toFileOrNull(): File? = if (scheme == "file") path?.let { File(it) } else null
