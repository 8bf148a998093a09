/*
 * Extension functions that turn a Uri or a File into the FileInfo consumed by the upload code.
 */
package app.upload

import android.net.Uri
import android.webkit.MimeTypeMap
import app.common.util.FileUtils
import app.AppContext
import model.FileInfo
import java.io.File

fun Uri.resolveFileInfo(originName: String = ""): FileInfo {
    return FileInfoFactory.fromUri(AppContext.app().application, this, originName)
}

fun File.toFileInfo(): FileInfo {
    // If MimeTypeMap doesn't recognise the extension, the MIME type falls back to the bare
    // extension.
    return FileInfo(
            name,
            length(),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: extension,
            Uri.fromFile(this),
            FileUtils.getMd5(this),
            this,
        )
}
