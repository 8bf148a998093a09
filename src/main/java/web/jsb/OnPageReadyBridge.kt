/*
 * Handles onPageReady by marking the hosting page's load state ready; the string params are
 * ignored.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler

class OnPageReadyBridge : BridgeHandler<String> {
    override val name: String = "onPageReady"

    override fun handle(ctx: BridgeContext, params: String?) {
        ctx.pageHost().loadState().markReady()
    }
}
