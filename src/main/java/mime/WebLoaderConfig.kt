package mime

/** What one WebView load asks for: the page [url] and the extra request headers. */
class WebLoaderConfig(val url: String, private val headers: Map<String, String>? = null) {
    fun headers(): Map<String, String>? = headers
}
