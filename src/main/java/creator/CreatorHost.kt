package creator

import androidx.lifecycle.LiveData
import app.creator.request.ShowCreatePanelReq
import creator.panel.CreatePanel
import creator.panel.PanelState

/** The create page as the host of its bottom panels: which one is open and what the page asked for. */
interface CreatorHost : CreatePanel {
    val panelState: LiveData<PanelState>

    val panelRequest: ShowCreatePanelReq?
}
