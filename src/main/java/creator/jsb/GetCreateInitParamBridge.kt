/*
 * Answers the page's request for initial data by replying with code 0 and the view model's
 * createParam; the incoming parameter is only logged.
 */
package creator.jsb

import creator.viewmodel.CreatorViewModel
import log.LogLevel
import log.LogChannel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

/**
 * 请求初始化参数
 */
class GetCreateInitParamBridge(private val viewModel: CreatorViewModel) : BridgeHandler<Any> {
    override val name: String = "getCreateInitParam"

    fun isSyncCall(): Boolean {
        return false
    }

    override fun handle(bridgeContext: BridgeContext, param: Any?) {
        Logger.info(LogChannel, "creator_jsb") {
            "call GetCreateInitParamBridge data:$param  ${viewModel.createParam}"
        }
        // createParam is read at call time, so each call returns whatever it holds at that moment.
        bridgeContext.respond(BridgeResponse(0, data = viewModel.createParam))
    }

}
