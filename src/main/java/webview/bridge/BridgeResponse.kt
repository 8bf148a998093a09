package webview.bridge

/** A handler's answer to the page: code 0 is success. */
data class BridgeResponse(val code: Int = 0, val errMsg: String? = null, val data: Any? = null)
