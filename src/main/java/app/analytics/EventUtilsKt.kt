package app.analytics

import okhttp3.internal.and
import kotlin.collections.copyOfRange
import kotlin.text.Charsets

fun Boolean.toInt() = if (this) 1 else 0

/**
 * Cuts the string to at most 256 UTF-8 bytes without splitting a character.
 */
fun String.truncateUtf8(): String {
    val bytes = this.toByteArray(Charsets.UTF_8)
    val maxLength = 256
    if (bytes.size > maxLength) {
        val subBytes = bytes.copyOfRange(0, maxLength)
        // Scans back from byte 255. Continuation bytes are skipped. A lead byte at 0xC0 or above
        // is dropped with everything after it. Example: 255 ASCII bytes then a 3-byte character
        // gives 255 bytes.
        for (i in maxLength - 1 downTo 0) {
            // Check whether current byte is first byte in multiple-byte character, and convert it to positive
            val hex = Integer.toHexString(subBytes[i] and 0xFF)
            val byteValue = hex.toInt(16)

            if (byteValue >= 0xC0) {
                // The first byte of a multiple-byte character,
                // so it is the last byte of the truncate string
                return String(subBytes.copyOfRange(0, i), Charsets.UTF_8)
            } else if (byteValue < 0x80) {
                // Single char
                return String(subBytes, Charsets.UTF_8)
            }
            // Else is the other byte of multiple-byte character, continue
        }
        return String(subBytes, Charsets.UTF_8)
    } else {
        return this
    }
}
