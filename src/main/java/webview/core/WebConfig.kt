package webview.core

/** A web container's setup: the page-side bridge [name] and the user-agent parts added to the WebView's. */
data class WebConfig(val name: String, val userAgents: MutableSet<String>)
