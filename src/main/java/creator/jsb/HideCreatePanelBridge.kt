/*
 * Hides the create panel when the web page calls hideCreatePanel, by setting its state to
 * PanelState.NONE with no extra data; any parameter is only logged.
 */
package creator.jsb

import creator.panel.CreatePanel
import creator.panel.PanelState
import log.LogLevel
import log.LogChannel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler

/**
 * 隐藏创建面板
 */
class HideCreatePanelBridge(val panel: CreatePanel) : BridgeHandler<Any> {
    override val name: String = "hideCreatePanel"

    override fun handle(bridgeContext: BridgeContext, param: Any?) {
        Logger.info(LogChannel, "creator_jsb") {
            "call HideCreatePanelBridge data:$param"
        }
        panel.updateState(PanelState.NONE, null)
    }

}
