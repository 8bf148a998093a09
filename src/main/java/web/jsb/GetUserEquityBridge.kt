/*
 * Answers "getUserEquity" with the wallet status. The cached LiveData value is returned at once
 * when present. Otherwise a fetch runs on a background coroutine and the response is sent from
 * there, with -1 if the fetch returns null.
 */
package web.jsb

import app.subscribe.WalletFeature
import coroutine.backgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import service.ServiceLocator
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

/**
 * Get User Equity ("getUserEquity"). 获取订阅权益信息
 */
class GetUserEquityBridge : BridgeHandler<Any?> {
    override val name = "getUserEquity"

    override fun needCheck() = false

    override fun handle(context: BridgeContext, params: Any?) {
        val entity = ServiceLocator.get<WalletFeature>().walletStatusLiveData().value

        if (entity != null) {
            context.respond(BridgeResponse(0, data = entity))
            return
        }

        // The response here is sent later from the background dispatcher, after handle has already
        // returned.
        CoroutineScope(backgroundDispatcher()).launch {
            val result = ServiceLocator.get<WalletFeature>().fetchWalletStatus()
            if (result == null) {
                context.respond(BridgeResponse(-1, errMsg = "get user equity failed"))
                return@launch
            }

            context.respond(BridgeResponse(0, data = result))
        }
    }
}
