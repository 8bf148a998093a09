/*
 * Handles launchLogin by running the UserApi login check and replying to the page with 0 on
 * success or -1 on failure.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse
import kotlin.reflect.KClass
import login.UserApi
import model.LaunchLoginParams

class LaunchLoginBridge(
    private val loginCheck: UserApi,
) : BridgeHandler<LaunchLoginParams> {
    override val name: String = "launchLogin"
    override val paramClass: KClass<LaunchLoginParams> get() = LaunchLoginParams::class

    override fun handle(ctx: BridgeContext, params: LaunchLoginParams?) {
        try {
            // The reply is sent from the callback; a missing from becomes an empty string, and an
            // IllegalStateException from the check is answered with -1.
            loginCheck.checkLogin(
                from = params?.from ?: "",
                action = { success -> ctx.sendResponse(BridgeResponse(if (success) 0 else -1)) }
            )
        } catch (e: IllegalStateException) {
            ctx.sendResponse(BridgeResponse(-1))
        }
    }
}
