/*
 * Handles the use-as and reuse buttons under a video. One bind method stores the hosting fragment
 * and the model, and makes the state holder follow each current item's state. Each click handler
 * reads the current item, logs an analytics event and opens a creation page through the CreateFlow
 * service. A bind must run before any click, since both handlers read the lateinit model and the
 * fragment getter.
 */
package app.video.actionbutton

import androidx.fragment.app.Fragment
import app.analytics.Event
import event.EventModel
import app.generation.CreateParam2
import app.generation.CreateType
import app.generation.ImageData
import app.paging.LoadFragment
import app.state.StateHandler
import app.ui.findEventHost
import app.video.actionbutton.VideoBottomActionButtonContract.ActionButtonDelegate
import app.video.actionbutton.VideoBottomActionButtonContract.ActionButtonModel
import app.creation.CreateFlow
import detail.DetailItemData
import service.ServiceLocator
import ui.dialog.LoadDialogFragment

class VideoBottomActionButtonDelegate: ActionButtonDelegate {
    val holder = StateHandler()

    lateinit var model: ActionButtonModel
    lateinit var _dialogFragment: LoadDialogFragment
    lateinit var _loadFragment: LoadFragment
    val fragment: Fragment
        get() {
            // Prefers the list fragment when one is bound; if neither bind ran, reading the dialog
            // reference throws.
            return if (this::_loadFragment.isInitialized) _loadFragment else _dialogFragment
        }
    override fun LoadFragment.bindLoad(model: ActionButtonModel) {
        _loadFragment = this
        this@VideoBottomActionButtonDelegate.model = model
        // Whenever the current item changes, the holder observes that item's state for the view
        // lifecycle.
        model.currentItem().observe(viewLifecycleOwner) {
            holder.observe(viewLifecycleOwner, it.state())
        }
    }

    override fun LoadDialogFragment.bindDialog(model: ActionButtonModel) {
        _dialogFragment = this
        this@VideoBottomActionButtonDelegate.model = model
        model.currentItem().observe(viewLifecycleOwner) {
            holder.observe(viewLifecycleOwner, it.state())
        }
    }

    override fun onUseAsClick() {

        // Returns quietly when the item is not a DetailItemData or has no video or creation data,
        // so no event is logged then.
        val vm = model.currentItem().value as? DetailItemData ?: return
        val item = vm.video() ?: return
        val agent = item.creation() ?: return
        Event(
            name = "use_as_click",
            params = mapOf(
                "function" to "i2v"
            )
        ).trackFragment(fragment)

        val flow = ServiceLocator.getService(CreateFlow::class.java)
        val host = fragment.findEventHost()
        val openFragment = fragment.requireActivity()
        // Opens an I2V create page prefilled with the creation's image and prompt; comeFrom falls
        // back to an empty string when there is no event host.
        flow.openCreatePage(
            openFragment,
            createParam = CreateParam2(
                type = CreateType.I2V,
                data = ImageData(url = agent.imageUrl(), title = agent.imageTitle()),
                prompt = agent.prompt()
            ),
            model = EventModel(
                comeFrom = host?.comeFrom() ?: ""
            )
        )
    }

    override fun onReuseClick() {
        // Unlike onUseAsClick, the event is logged before the item checks, so a click on an item
        // without video still counts.
        val fragment = fragment.activity ?: return
        Event("reuse_create_click").trackFragment(this.fragment)
        val flow = ServiceLocator.getService(CreateFlow::class.java)
        val item = model.currentItem().value
        val vm = item as? DetailItemData
        val video = vm?.video() ?: return
        val agent = video.creation() ?: return
        val host = this.fragment.findEventHost()
        flow.openRecreatePage(fragment, agent, host?.eventModel() as? EventModel)
    }
}
