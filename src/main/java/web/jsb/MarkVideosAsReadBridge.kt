/*
 * Handles markVideosAsRead by posting a MarkVideosAsReadEvent on the default EventBus; params are
 * ignored and nothing is sent back.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import event.MarkVideosAsReadEvent
import org.greenrobot.eventbus.EventBus

class MarkVideosAsReadBridge : BridgeHandler<Any> {
    override val name: String = "markVideosAsRead"

    override fun handle(ctx: BridgeContext, params: Any?) {
        EventBus.getDefault().post(MarkVideosAsReadEvent())
    }
}
