package useragent

import com.tencent.mmkv.MMKV

/** The WebView's Chrome major version, read from its user agent and kept for later reads. */
object ChromeVersions {
    private val pattern = Regex("Chrome/(\\d+)")
    private const val KEY = "webview_chrome_version"

    fun parse(userAgent: String?): Int? =
        userAgent?.let { pattern.find(it)?.groupValues?.get(1)?.toIntOrNull() }

    fun save(version: Int) {
        MMKV.defaultMMKV().encode(KEY, version)
    }
}
