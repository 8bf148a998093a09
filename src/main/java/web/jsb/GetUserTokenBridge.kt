/*
 * Answers "getUserToken" by reading the token from the account manager's user cache and returning
 * it wrapped in UserTokenData with code 0.
 */
package web.jsb

import app.account.AccountManager
import web.jsb.params.UserTokenData
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

/**
 * Get user token JSB("getUserToken"). 获取用户的token
 */
class GetUserTokenBridge : BridgeHandler<Any?> {
    override val name = "getUserToken"

    override fun handle(context: BridgeContext, params: Any?) {
        val token = AccountManager.getUserCache().getToken()
        context.respond(
            BridgeResponse(
                0, data = UserTokenData(token)
            )
        )
    }
}
