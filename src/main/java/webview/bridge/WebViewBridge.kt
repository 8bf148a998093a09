/*
 * Two-way bridge between native code and a web page. Outgoing messages are serialized with
 * UtilZH.toJson and evaluated as calls on window.<h5BridgeName>, and their return values are
 * discarded. Calls the page makes into the JavascriptInterface methods are forwarded to
 * bridgeManager.
 */
package webview.bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import identity.UtilZH

class WebViewBridge(
    private val bridgeManager: BridgeManager,
    private val h5BridgeName: String
) : JsBridge {
    /**
     * This must be assigned before either send method runs, otherwise the lateinit access throws.
     */
    lateinit var webView: WebView

    override fun <T> sendJsResult(param: Alignment<T>) {
        webView.evaluateJavascript(
            "window.$h5BridgeName.onCallJsResult(JSON.stringify(${UtilZH.toJson(param)}))",
            this::ignoreResult
        )
    }

    override fun <T> sendToJs(param: Alignment<T>) {
        webView.evaluateJavascript(
            "window.$h5BridgeName.callJs(JSON.stringify(${UtilZH.toJson(param)}))",
            this::ignoreCall
        )
    }

    @JavascriptInterface
    override fun callNative(param: String?) {
        bridgeManager.onNativeCall(param)
    }

    fun isReady(): Boolean {
        return bridgeManager.getConfig().isEnabled()
    }

    @JavascriptInterface
    override fun onCallNativeResult(param: String?) {
        bridgeManager.onNativeResult(param)
    }

    private fun ignoreCall(result: String?) {}

    private fun ignoreResult(result: String?) {}
}
