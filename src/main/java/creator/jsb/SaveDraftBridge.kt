/*
 * Answers the "saveDraft" web bridge call by saving the parsed CreateParam as a draft in the
 * background, or by replying with an error when parsing failed.
 */
package creator.jsb

import app.generation.CreateParam
import creator.viewmodel.CreatorViewModel
import coroutine.AppDispatchers
import draft.DraftManager
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import log.LogLevel
import log.LogChannel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

class SaveDraftBridge(val vm: CreatorViewModel) : BridgeHandler<CreateParam> {

    private val bridgeName = "saveDraft"

    override val name: String get() = bridgeName

    override val paramClass: KClass<CreateParam> get() = CreateParam::class

    override fun handle(bridgeContext: BridgeContext, data: CreateParam?) {
        Logger.log(LogLevel.INFO, "creator_jsb") { "SaveDraftBridge call data:$data" }

        // Null data means the parameters could not be parsed into CreateParam, so the caller gets
        // code -1.
        if (data == null) {
            val response = BridgeResponse(-1, errMsg = "param parse error")
            bridgeContext.respond(response)
            return
        }

        // handle returns at once without waiting for the save; the draft is filed under the
        // request's createType.
        CoroutineScope(AppDispatchers.io()).launch {
            DraftManager.saveDraft(data.createType, data)
        }
    }
}
