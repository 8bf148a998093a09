package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import event.MarkVideosAsReadEvent
import ro.c_2

class MarkVideosAsReadBridge : BridgeHandler<Any> {
    override val name: String = "markVideosAsRead"

    override fun handle(ctx: BridgeContext, params: Any?) {
        c_2.f().q(MarkVideosAsReadEvent())
    }
}
