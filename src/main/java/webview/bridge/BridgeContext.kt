package webview.bridge

import android.content.Context

/** One call from the page: where it runs and how its answer goes back. */
class BridgeContext(
    val context: Context,
    private val reply: (BridgeResponse) -> Unit
) {
    fun respond(response: BridgeResponse) = reply(response)

    fun sendResponse(response: BridgeResponse) = reply(response)
}
