/*
 * Handles vibrate by triggering VibrationHelper once; params are ignored and no reply is sent.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import helper.VibrationHelper

class VibrateBridge : BridgeHandler<Any> {
    override val name: String = "vibrate"

    override fun handle(ctx: BridgeContext, params: Any?) {
        VibrationHelper.vibrate()
    }
}
