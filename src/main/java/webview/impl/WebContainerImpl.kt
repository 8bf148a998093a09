/*
 * Builds one web page host around a WebView and a BridgeManager. The init block exposes a
 * WebViewBridge to page scripts under the config's name, adds the bundle interceptor, and connects
 * the bridge to the manager as its transport. It then extends the user agent. close disconnects
 * the transport, detaches the view from its parent and destroys the WebView.
 */
package webview.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.bridge.AppBundle
import com.mm.uniapp.webview.container.MMWebView
import kama.loader.BundleInterceptor
import webview.bridge.BridgeManager
import webview.bridge.WebViewBridge
import webview.core.WebConfig
import webview.core.WebContainer

/**
 * A WebView with the page bridge installed under the config's name (window.<name>) and the
 * config's user-agent parts appended.
 */
class WebContainerImpl(
    context: Context,
    config: WebConfig,
    webViewFactory: (() -> MMWebView)? = null
) : WebContainer {
    private val webView: MMWebView = webViewFactory?.invoke() ?: MMWebView(context)
    private val bridgeManager = BridgeManager(context)

    init {
        val bridge = WebViewBridge(bridgeManager, config.name)
        bridge.webView = webView
        webView.addJavascriptInterface(bridge, config.name)
        webView.addInterceptor(BundleInterceptor(webView.requestManager))
        // Setting jsBridge also marks the manager's config enabled.
        bridgeManager.jsBridge = bridge
        if (config.userAgents.isNotEmpty()) {
            // The config's parts are appended after the existing agent, separated by spaces: "UA"
            // with parts "A" and "B" gives "UA A B". trim removes the leading space when the
            // original agent is null or empty.
            webView.settings.userAgentString =
                (listOf(webView.settings.userAgentString.orEmpty()) + config.userAgents).joinToString(" ").trim()
        }
    }

    override fun getBridgeManager(): BridgeManager = bridgeManager

    override fun getWebView(): MMWebView = webView

    override fun getRootView(): View = webView

    override fun doOnBundleReady(action: (AppBundle) -> Unit) = webView.addRequestCallback(action)

    override fun close() {
        // Clearing the transport first makes later sends from pending callbacks or handlers
        // no-ops, so they never reach the destroyed WebView.
        bridgeManager.jsBridge = null
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
