/*
 * Clears the stored draft for the create type named in the page's parameter.
 */
package creator.jsb

import app.generation.CreateParam
import draft.DraftManager
import log.LogLevel
import log.LogChannel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse
import kotlin.reflect.KClass

/**
 * 删除草稿数据
 */
class DeleteDraftBridge : BridgeHandler<CreateParam> {

    override val name: String = "deleteDraft"

    override val paramClass: KClass<CreateParam> get() = CreateParam::class

    override fun handle(bridgeContext: BridgeContext, param: CreateParam?) {
        Logger.info(LogChannel, "creator_jsb") {
            "DeleteDraftBridge call " + param
        }
        // Only a failed parse gets a reply, code -1 with an error message; a successful clear
        // sends no response.
        if (param == null) {
            bridgeContext.respond(BridgeResponse(-1, errMsg = "param parse error"))
            return
        }
        DraftManager.clearDraft(param.createType)
    }
}
