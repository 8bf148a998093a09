package webcontext

import androidx.lifecycle.MutableLiveData
import app.creator.request.ShowCreatePanelReq
import creator.CreatorHost
import creator.panel.PanelState
import creator.panel.PanelType

/** Keeps the create page's bottom panel state: the page's show and hide calls set it. */
class BottomActionBinding : CreatorHost {
    override val panelState = MutableLiveData(PanelState.NONE)

    override var panelRequest: ShowCreatePanelReq? = null
        private set

    override fun show(type: PanelType, req: ShowCreatePanelReq) =
        updateState(if (type == PanelType.CAMERA) PanelState.CAMERA else PanelState.KEYBOARD, req)

    override fun updateState(state: PanelState, req: ShowCreatePanelReq?) {
        panelRequest = req
        panelState.value = state
    }
}
