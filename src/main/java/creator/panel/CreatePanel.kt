package creator.panel

import app.creator.request.ShowCreatePanelReq

/** Which bottom panel of the create page is open. */
enum class PanelState { NONE, KEYBOARD, CAMERA }

/** The panels the create page can ask for. */
enum class PanelType { KEYBOARD, CAMERA }

/** The create page's bottom panel host: the page opens ([show]) and closes ([updateState]) it. */
interface CreatePanel {
    fun show(type: PanelType, req: ShowCreatePanelReq)

    fun updateState(state: PanelState, req: ShowCreatePanelReq?)
}
