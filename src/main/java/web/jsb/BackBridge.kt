/*
 * Handles the "back" bridge call by finishing the hosting activity when its context resolves to a
 * FragmentActivity; no response is sent.
 */
package web.jsb

import com.pelneren.moss.common.util.asFragmentActivity
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler

class BackBridge : BridgeHandler<Any?> {

    override val name: String
        get() = "back"

    override fun handle(
        context: BridgeContext,
        params: Any?
    ) {
        context.context.asFragmentActivity()?.finish()
    }
}
