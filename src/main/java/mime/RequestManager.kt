package mime

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.bridge.AppBundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A WebView's resource interceptors, asked in the order added; the first answer wins. Bundle
 * callbacks are kept for the one that serves an app bundle.
 */
class RequestManager {
    private val interceptors = CopyOnWriteArrayList<Interceptor>()
    private val callbacks = CopyOnWriteArrayList<(AppBundle) -> Unit>()

    class Intercepted(private val response: WebResourceResponse) {
        fun response(): WebResourceResponse = response
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun addCallback(func: (AppBundle) -> Unit) {
        callbacks.add(func)
    }

    fun intercept(config: WebLoaderConfig?, request: WebResourceRequest): Intercepted? =
        interceptors.firstNotNullOfOrNull { it.intercept(config, request) }?.let { Intercepted(it) }
}
