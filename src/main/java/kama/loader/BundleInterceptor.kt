package kama.loader

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import kama.bundle.KamaModule
import mime.Interceptor
import mime.RequestManager
import mime.WebLoaderConfig
import network.manager.NetworkManager
import java.net.URLConnection

/**
 * Serves a page's requests for <domain>/<bundle>/<file> from the bundle the offline-bundle module
 * finds under that name (offline or built in), and tells [requestManager] which bundle serves the
 * page; other requests, and files the bundle lacks, go to the network.
 */
class BundleInterceptor(private val requestManager: RequestManager) : Interceptor {
    override fun intercept(config: WebLoaderConfig?, request: WebResourceRequest): WebResourceResponse? {
        val domain = NetworkManager.domain.takeIf { it.isNotEmpty() } ?: return null
        val path = request.url.toString().substringBefore('?').substringBefore('#')
            .takeIf { it.startsWith("$domain/") }?.removePrefix("$domain/") ?: return null
        val loader = KamaModule.getAppLoader(path.substringBefore('/')) ?: return null
        val file = path.substringAfter('/', "").ifEmpty { "index.html" }
        val stream = loader.open(file) ?: return null
        requestManager.onBundleReady(loader.app)
        val mime = URLConnection.guessContentTypeFromName(file) ?: "application/octet-stream"
        return WebResourceResponse(mime, "utf-8", stream)
    }
}
