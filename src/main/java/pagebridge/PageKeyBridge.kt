package pagebridge

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

/** Tells a web page the name of the app page that shows it ("getPageKey"). */
class PageKeyBridge(private val pageKey: String) : BridgeHandler<Any?> {
    override val name = "getPageKey"

    override fun handle(ctx: BridgeContext, params: Any?) {
        ctx.respond(BridgeResponse(0, data = mapOf("pageKey" to pageKey)))
    }
}
