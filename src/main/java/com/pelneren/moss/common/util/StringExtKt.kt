package com.pelneren.moss.common.util

import app.AppContext
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.security.MessageDigest

fun toHex(src: ByteArray): String {
    val localStringBuilder = StringBuilder("")
    for (b in src) {
        // Masking with 255 drops the sign extension, so byte -1 gives "ff" rather than "ffffffff".
        // Byte 10 gives "a", which is padded to "0a".
        var str = Integer.toHexString(b.toInt() and 255)
        if (str.length == 1) {
            str = "0$str"
        }
        localStringBuilder.append(str)
    }
    return localStringBuilder.toString().trim { it <= ' ' }
}

/**
 * Extract the URL from the given string.
 *
 * @receiver String?
 */
fun String?.extractUrl(): String? {
    // A null receiver gives an empty string, while text with no link gives null.
    if (this == null) return ""
    val pattern = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)" //正则表达式 用来判断消息内是否有链接
    val matches = Regex(pattern).findAll(this) //此处是将正则表达式和消息内容进行匹配
    try {
        for (matchResult in matches) {
            // The first group is the whole match, so this is the full URL.
            val url = matchResult.groups.firstOrNull()?.value
            if (url != null) {
                return url
            }
        }
    } catch (e: Exception) {
    }
    return null
}

/**
 * Compute the MD5 hex digest of the given string.
 *
 * @receiver String
 * @return String
 */
fun String.md5Hex(): String {
    return toByteArray().md5Hex()
}

/**
 * Compute the MD5 hex digest of the given bytes.
 *
 * @receiver ByteArray
 * @return String
 */
fun ByteArray.md5Hex(): String {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        toHex(digest.digest(this))
    } catch (e: Exception) {
        // If MD5 is unavailable, the result is an empty string.
        e.printStackTrace()
        ""
    }
}

inline fun RequestBody.md5(): String {
    val buffer = Buffer()
    try {
        writeTo(buffer)
    } catch (e: IOException) {
        e.printStackTrace()
        // Bodies that cannot be written all hash the same as the JSON text "{}".
        return "{}".toByteArray().md5Hex()
    }
    return buffer.readByteArray().md5Hex()
}

fun prettyJson(response: String): String? {
    return try {
        when {
            // "{" is tested first, so an object that contains arrays is parsed as an object. Text
            // that fails to parse comes back unchanged.
            response.contains("{") -> JSONObject(response).toString(4)
            response.contains("[") -> JSONArray(response).toString(4)
            else -> response
        }
    } catch (e: Exception) {
        e.printStackTrace()
        response
    }
}

fun Char.toCode(): Int = code

fun Any.simpleClassName(): String = javaClass.simpleName

fun String?.isNotNullOrBlank(): Boolean = !isNullOrBlank()

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** Whether this is a web address: http or https, with a host. */
fun String.isValidUrl(): Boolean =
    android.net.Uri.parse(this).let { (it.scheme == "http" || it.scheme == "https") && !it.host.isNullOrEmpty() }

/**
 * 将字符串转换为可点击的 CharSequence
 * 格式：[文本](链接)
 */
fun linkify(source: CharSequence): CharSequence {
    val spannableString = SpannableStringBuilder(source)
    val regex = "\\[([^\\]]+)\\]\\(([^\\)]+)\\)".toRegex()
    // Matches are handled from last to first, so shortening later text never shifts the offsets of
    // earlier matches.
    val matches = regex.findAll(source).toList().reversed()
    
    for (matchResult in matches) {
        val text = matchResult.groupValues[1]
        val url = matchResult.groupValues[2]
        val start = matchResult.range.first
        // For "[docs](x)" the range is 0..8, so end is 9.
        val end = matchResult.range.last + 1
        
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    AppContext.app().open(widget.context, url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Because super is not called, the link colour is set without an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ColorUtils.getColor(
                    R.color.link
                )
            }
        }
        
        // "[docs](x)" becomes "docs", and the span covers 0 to 4.
        spannableString.replace(start, end, text)
        spannableString.setSpan(clickableSpan, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    
    return spannableString
}

/** Whether [text] has any characters (not null, not empty). */
fun isValidString(text: String?): Boolean = text.isNotNullOrEmpty()

/** Whether typed text is worth saving: something besides blanks. */
fun String?.isValidInput(): Boolean = !isNullOrBlank()

/** A value that says something: not blank (an avatar address that is blank counts as none). */
fun String.isValid(): Boolean = isNotBlank()
