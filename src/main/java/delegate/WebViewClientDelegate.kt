/*
 * Sits between the WebView and a client supplied by the host. Page start, page finish and
 * main-frame errors go to the monitor first and then to the client. A request is offered to an
 * MMWebView's own interceptor before the client sees it. With no client, URL loads are not
 * overridden and requests are not intercepted beyond the view's own interceptor.
 */
package delegate

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mm.uniapp.webview.container.MMWebView
import monitor.WebMonitor

/**
 * The WebView's installed client: reports loads to the monitor, lets the WebView's interceptors
 * answer requests first, and hands every call on to the client set by the page's host.
 */
class WebViewClientDelegate : WebViewClient() {
    private var client: WebViewClient? = null
    private var monitor: WebMonitor? = null

    fun setClient(client: WebViewClient?) {
        this.client = client
    }

    fun setMonitor(monitor: WebMonitor?) {
        this.monitor = monitor
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        client?.shouldOverrideUrlLoading(view, request) ?: false

    /**
     * A non-null response from shouldInterceptRequest2 wins, and then the client is never asked.
     * The client is asked only when the view is not an MMWebView or its interceptor returns null.
     * Null from both lets the WebView load the request itself.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        (view as? MMWebView)?.shouldInterceptRequest2(request) ?: client?.shouldInterceptRequest(view, request)

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        monitor?.onPageStarted(url)
        client?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        monitor?.onPageFinished(url)
        client?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors of subresources such as images or scripts reach only the client. The monitor sees
        // failures of the page's main frame alone.
        if (request.isForMainFrame) {
            monitor?.onReceivedError(request.url?.toString(), error.errorCode, error.description?.toString())
        }
        client?.onReceivedError(view, request, error)
    }
}
