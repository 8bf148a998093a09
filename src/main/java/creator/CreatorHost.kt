package creator

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.creator.request.CameraOption
import app.creator.request.ShowCreatePanelReq
import creator.camera.CameraStateChange
import creator.panel.CreatePanel
import creator.panel.PanelState
import creator.viewmodel.CreatorViewModel

/** The create page as the host of its bottom panels: which one is open and what the page asked for. */
interface CreatorHost : CreatePanel {
    val panelState: LiveData<PanelState>

    val panelRequest: ShowCreatePanelReq?

    /** Shows the open panel of [fragment]'s page in [container], for the page's [viewModel]. */
    fun bindPanelHost(fragment: Fragment, container: ViewGroup, viewModel: CreatorViewModel)

    /** The page's camera setting, as the camera panel last had it. */
    fun cameraState(): CameraOption?

    /** Hands the camera panel's [change] to the page. */
    fun applyChange(change: CameraStateChange)

    fun closeBottomPanel()
}
