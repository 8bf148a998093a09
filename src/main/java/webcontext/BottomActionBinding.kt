/*
 * Keeps the create page's bottom-panel state in LiveData and turns each state into a child
 * fragment inside a container. show and closeBottomPanel both go through updateState, which stores
 * the request and its camera option before it publishes the state, so observers read the matching
 * request. bindPanelHost attaches the observer. It pushes the request's model, setting or camera
 * values into the view model, then swaps in the settings or camera fragment, or removes whatever
 * is shown when the state is NONE. Camera changes are kept here and passed on to the page fragment
 * when that fragment is a CreatorView.
 */
package webcontext

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.creator.request.CameraOption
import app.creator.request.ShowCreatePanelReq
import app.creator.setting.SettingTabFragment
import creator.CreatorHost
import creator.CreatorView
import creator.camera.CameraStateChange
import creator.image.vm.CameraChangedData
import creator.motion.template.CameraPanelFragment
import creator.panel.PanelState
import creator.panel.PanelType
import creator.viewmodel.CreatorViewModel

/**
 * Keeps the create page's bottom panel state (the page's show and hide calls set it) and shows the
 * open panel: the generation settings for the keyboard panel, for the model the page names; the
 * camera panel (free motions and templates) for the camera, whose changes are told to the page.
 */
class BottomActionBinding : CreatorHost {
    override val panelState = MutableLiveData(PanelState.NONE)

    override var panelRequest: ShowCreatePanelReq? = null
        private set

    override fun show(type: PanelType, req: ShowCreatePanelReq) =
        updateState(if (type == PanelType.CAMERA) PanelState.CAMERA else PanelState.KEYBOARD, req)

    override fun updateState(state: PanelState, req: ShowCreatePanelReq?) {
        panelRequest = req
        // The camera option survives a null or camera-less request, so closing the panel keeps the
        // last choice for cameraState.
        req?.cameraOption?.let { camera = it }
        panelState.value = state
    }

    private var page: CreatorView? = null
    private var camera: CameraOption? = null

    /**
     * Before any camera option arrives, callers get a default CameraOption rather than null.
     */
    override fun cameraState() = camera ?: CameraOption()

    override fun applyChange(change: CameraStateChange) {
        camera = change.option
        page?.onCameraChanged(CameraChangedData(change.option))
    }

    override fun closeBottomPanel() = updateState(PanelState.NONE, null)

    override fun bindPanelHost(fragment: Fragment, container: ViewGroup, viewModel: CreatorViewModel) {
        // A fragment that is not a CreatorView leaves page null, and camera changes are then only
        // stored.
        page = fragment as? CreatorView
        // The observer is bound to the view lifecycle, so it stops with the fragment's view.
        // LiveData also delivers the current state on attach, so a state set earlier is rendered.
        panelState.observe(fragment.viewLifecycleOwner) { state ->
            val manager = fragment.childFragmentManager
            val shown = manager.findFragmentById(container.id)
            if (state == PanelState.KEYBOARD) {
                // The view model gets its values before the fragment is created, so a new
                // SettingTabFragment reads the page's model and settings.
                panelRequest?.modelId?.let { viewModel.modelIdLiveData.value = it }
                panelRequest?.settingOption?.let { viewModel.statusState.value = it }
                // Replacing only when another fragment is shown means a repeated KEYBOARD state
                // keeps the existing settings fragment and its state.
                if (shown !is SettingTabFragment) manager.beginTransaction().replace(container.id, SettingTabFragment.create()).commitNow()
            } else if (state == PanelState.CAMERA) {
                panelRequest?.cameraOption?.let { viewModel.selectionState.value = it }
                if (shown !is CameraPanelFragment) manager.beginTransaction().replace(container.id, CameraPanelFragment()).commitNow()
            } else if (shown != null) {
                manager.beginTransaction().remove(shown).commitNow()
            }
        }
    }
}
