package webview.bridge

import android.content.Context

/** One call from the page: where it runs and how its answer goes back. */
class BridgeContext(
    val context: Context,
    private val reply: (BridgeResponse) -> Unit,
    private val host: PageHost = PageHost()
) {
    /** The page the call came from. */
    fun pageHost(): PageHost = host

    fun respond(response: BridgeResponse) = reply(response)

    fun sendResponse(response: BridgeResponse) = reply(response)
}

/** The page behind a bridge: whether it has said that it is ready. */
class PageHost {
    private val state = LoadState()

    fun loadState(): LoadState = state

    class LoadState {
        var isReady = false
            private set

        fun markReady() {
            isReady = true
        }
    }
}
