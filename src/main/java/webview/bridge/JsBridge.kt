package webview.bridge

/** The transport between the bridge manager and the page. */
interface JsBridge {
    fun <T> sendJsResult(param: Alignment<T>)

    fun <T> sendToJs(param: Alignment<T>)

    fun callNative(param: String?)

    fun onCallNativeResult(param: String?)
}
