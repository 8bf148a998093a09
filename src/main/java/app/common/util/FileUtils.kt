package app.common.util

import com.pelneren.moss.common.util.toHex
import java.io.File
import java.io.InputStream
import java.security.MessageDigest

/** File helpers of the upload code. */
object FileUtils {
    /** The file's MD5, in lower-case hex. */
    fun getMd5(file: File): String = file.inputStream().use { md5Of(it) }

    /** The MD5 of what [input] holds, in lower-case hex. */
    fun md5Of(input: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(8192)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
        return toHex(digest.digest())
    }

    /** The last part of a path or object key ("a/b/c.png" gives "c.png"). */
    fun getFileName(path: String): String = path.substringAfterLast('/')
}
