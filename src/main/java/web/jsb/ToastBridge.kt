/*
 * Handles toast by showing params.message through ColorUtils when the isNotNullOrEmpty check
 * passes, then replying to the page with code 0 whether or not a toast was shown.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.isNotNullOrEmpty
import kotlin.reflect.KClass
import model.ToastParams

/**
 * JsBridge Toast 处理器
 */
class ToastBridge : BridgeHandler<ToastParams> {
    override val name: String = "toast"
    override val paramClass: KClass<ToastParams> get() = ToastParams::class

    override fun handle(ctx: BridgeContext, params: ToastParams?) {
        if (params?.message.isNotNullOrEmpty()) {
            ColorUtils.showToast(params!!.message)
        }
        ctx.respond(BridgeResponse(0))
    }
}
