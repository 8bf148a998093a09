/*
 * Answers the "showCreatePanel" web bridge call by opening the given CreatePanel in keyboard or
 * camera mode, chosen by the request's type string.
 */
package creator.jsb

import app.creator.request.ShowCreatePanelReq
import creator.panel.CreatePanel
import creator.panel.PanelType
import kotlin.reflect.KClass
import log.LogLevel
import log.LogChannel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

class ShowCreatePanelBridge(val panel: CreatePanel): BridgeHandler<ShowCreatePanelReq> {
    private val bridgeName = "showCreatePanel"

    override val name: String get() = bridgeName

    override val paramClass: KClass<ShowCreatePanelReq> get() = ShowCreatePanelReq::class

    override fun handle(bridgeContext: BridgeContext, data: ShowCreatePanelReq?) {
        Logger.log(LogLevel.INFO, "creator_jsb") { "ShowCreatePanelBridge call data:$data" }
        // Null data means the parameters could not be parsed into ShowCreatePanelReq, so the
        // caller gets code -1.
        if (data == null) {
            val response = BridgeResponse(-1, errMsg = "param parse error")
            bridgeContext.respond(response)
            return
        }
        // Any type other than "keyboard" or "camera" matches no branch, so nothing is shown and no
        // response is sent.
        when(data.type) {
            "keyboard" -> panel.show(PanelType.KEYBOARD, data)
            "camera" -> panel.show(PanelType.CAMERA, data)
        }
    }

}
