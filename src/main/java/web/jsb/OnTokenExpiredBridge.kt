/*
 * Handles onTokenExpired by running the onExpired callback supplied by the owner; params are
 * ignored and the page gets no reply.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import kotlin.reflect.KClass
import model.JumpPageParams

class OnTokenExpiredBridge(
    val onExpired: () -> Unit,
) : BridgeHandler<JumpPageParams> {
    override val name: String = "onTokenExpired"
    override val paramClass: KClass<JumpPageParams> get() = JumpPageParams::class

    override fun handle(ctx: BridgeContext, params: JumpPageParams?) {
        onExpired()
    }
}
