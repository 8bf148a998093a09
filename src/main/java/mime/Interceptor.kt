package mime

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/** Answers a page's resource request itself (e.g. from a local bundle), or returns null to let it through. */
fun interface Interceptor {
    fun intercept(config: WebLoaderConfig?, request: WebResourceRequest): WebResourceResponse?
}
