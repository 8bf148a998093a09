package mime

import android.os.Handler
import android.os.Looper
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

    @Volatile
    private var bundle: AppBundle? = null

    /** Tells the bundle callbacks, on the main thread, which bundle serves the page (once per bundle). */
    fun onBundleReady(bundle: AppBundle) {
        if (this.bundle == bundle) return
        this.bundle = bundle
        Handler(Looper.getMainLooper()).post { callbacks.forEach { it(bundle) } }
    }

    fun intercept(config: WebLoaderConfig?, request: WebResourceRequest): Intercepted? =
        interceptors.firstNotNullOfOrNull { it.intercept(config, request) }?.let { Intercepted(it) }
}
