/*
 * Forwards the WebView's chrome callbacks (progress, title and file chooser) to a client that can
 * be replaced at any time. With no client set, progress and title calls are dropped and the file
 * chooser call answers false.
 */
package delegate

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import monitor.WebMonitor

/** The WebView's installed chrome client, handing each call on to the client set by the page's host. */
class WebChromeClientDelegate : WebChromeClient() {
    private var client: WebChromeClient? = null
    private var monitor: WebMonitor? = null

    fun setClient(client: WebChromeClient?) {
        this.client = client
    }

    fun setMonitor(monitor: WebMonitor?) {
        this.monitor = monitor
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        client?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        client?.onReceivedTitle(view, title)
    }

    /**
     * False tells the WebView that the chooser was not handled, so filePathCallback is not to be
     * invoked. It is the answer whenever no client is set.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean = client?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
}
