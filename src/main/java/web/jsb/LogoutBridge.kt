/*
 * Maps the page's logout reason to a LogoutFrom value and logs out through AccountManager,
 * replying with 0 or -1 only on the checked path.
 */
package web.jsb

import app.account.AccountManager
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse
import kotlin.reflect.KClass
import account.event.LogoutFrom
import model.LogoutParams

/**
 * 由 Web 页面发起登出的 JsBridge。
 */
class LogoutBridge : BridgeHandler<LogoutParams> {
    override val name: String = "onWebLogout"
    override val paramClass: KClass<LogoutParams> get() = LogoutParams::class

    override fun handle(ctx: BridgeContext, params: LogoutParams?) {
        try {
            when {
                // tokenExpired logs out locally only, with no check and no reply to the page.
                params?.reason == "tokenExpired" -> {
                    AccountManager.logoutLocal(LogoutFrom.TokenExpired)
                }

                else -> {
                    // logOff maps to LogOff; any other reason, or no params at all, counts as a
                    // manual logout.
                    val from = when (params?.reason) {
                        "logOff" -> LogoutFrom.LogOff
                        else -> LogoutFrom.Manual
                    }
                    AccountManager.checkLogout(from) { success ->
                        ctx.sendResponse(BridgeResponse(if (success) 0 else -1))
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException from either AccountManager call is answered with -1.
            ctx.sendResponse(BridgeResponse(-1))
        }
    }
}
