package webcontext

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.creator.request.ShowCreatePanelReq
import app.creator.setting.SettingTabFragment
import creator.CreatorHost
import creator.panel.PanelState
import creator.panel.PanelType
import creator.viewmodel.CreatorViewModel

/**
 * Keeps the create page's bottom panel state (the page's show and hide calls set it) and shows the
 * open panel: the generation settings for the keyboard panel, for the model the page names.
 */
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

    override fun bindPanelHost(fragment: Fragment, container: ViewGroup, viewModel: CreatorViewModel) {
        panelState.observe(fragment.viewLifecycleOwner) { state ->
            val manager = fragment.childFragmentManager
            val shown = manager.findFragmentById(container.id)
            if (state == PanelState.KEYBOARD) {
                panelRequest?.modelId?.let { viewModel.modelIdLiveData.value = it }
                panelRequest?.settingOption?.let { viewModel.statusState.value = it }
                if (shown == null) manager.beginTransaction().replace(container.id, SettingTabFragment.create()).commitNow()
            } else if (shown != null) {
                // Waits on the motion panels: the camera panel shows MotionFreeFragment / MotionTemplateFragment.
                manager.beginTransaction().remove(shown).commitNow()
            }
        }
    }
}
