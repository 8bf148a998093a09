/*
 * Shows the motion templates as a list in the creator's bottom panel and applies the chosen one to
 * the camera. Row clicks go through MotionTemplateBinder to the view model's selectItem, and each
 * later change of selectedItem reaches onTemplateUpdated, which rebuilds the host's camera state
 * with that template and applies it through the create fragment of VideoCreateActivity. The
 * selection is cleared when the panel is hidden, when the presenter's readyState turns false, or
 * when a non-template MotionSelectEvent arrives. The presenter's selectionState can also pick a
 * template by matching its templateId against the listed items' keys.
 */
package creator.motionfree

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.common.util.observeSkippingFirst
import app.common.util.postOrSetValue
import app.creator.request.CameraOption
import creator.camera.CameraStateChange as GenerateTarget
import motion.CreateMotionTemplateItem
import app.refresh.state.ListFragment
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.creator.impl.databinding.CreatorBottomPanelMotionTemplateFragmentBinding
import com.pelneren.moss.common.util.vm.ancestorViewModelsOrNull
import creator.CreatorHost as JsbBridge
import creator.motion.event.MotionTemplateEvent as MotionSelectEvent
import creator.motion.template.MotionTemplateBinder
import creator.motion.template.MotionTemplateBinder.MotionTemplateItem
import creator.motion.template.TemplateType as MotionType
import creator.viewmodel.CreatorViewModel
import impression.ImpressionManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MotionTemplateFragment : ListFragment() {

    private val layoutId: Int = CreatorRes.LayoutIds.creator_bottom_panel_motion_template_fragment

    override fun getLayoutId(): Int = layoutId

    private val adapter: ImpressionManager = ImpressionManager(this)

    val isBackInterceptEnabled: Boolean = true

    override val viewModel by viewModels<MotionTemplateListViewModel> { MotionTemplateListViewModel.ViewModelFactory() }

    private val presenter by ancestorViewModelsOrNull<CreatorViewModel>()

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        // The parameter is the list's MultiTypeAdapter, while this.adapter is the fragment's
        // ImpressionManager, which is handed to each binder.
        adapter.register(
            MotionTemplateItem::class.java,
            MotionTemplateBinder(this.adapter, viewModel) { onBeanClicked(it) }
        )
    }

    override fun createBinding(view: View): ViewBinding = CreatorBottomPanelMotionTemplateFragmentBinding.bind(view).apply {
        lifecycleOwner = viewLifecycleOwner
        fragment = this@MotionTemplateFragment
        adapter.setRecyclerView(recyclerView)
        executePendingBindings()
    }

    override val binding: CreatorBottomPanelMotionTemplateFragmentBinding
        get() = super.binding as CreatorBottomPanelMotionTemplateFragmentBinding
    private val createHost: JsbBridge?
        get() = (activity as? VideoCreateActivity)?.createFragment

    fun closePanel() {
        createHost?.closeBottomPanel()
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        binding.root.setOnClickListener { onRootClicked(it) }

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // even though the fragment may live on.
        viewModel.selectedItem.observeSkippingFirst(viewLifecycleOwner) { onTemplateUpdated(it) }

        presenter?.readyState
            ?.observeSkippingFirst(viewLifecycleOwner) { onPanelVisibilityChanged(it) }

        presenter?.selectionState?.observe(viewLifecycleOwner) {
            onTemplateChanged(it)
        }
    }

    // Intentionally empty: consumes clicks on the panel root.
    private fun onRootClicked(view: View) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // While hidden, the cleared value still reaches onTemplateUpdated, but isVisible is false
        // there, so only the list is redrawn and the camera is left alone.
        if (hidden) {
            viewModel.selectedItem.postOrSetValue(null)
        }
    }

    private fun onTemplateUpdated(item: CreateMotionTemplateItem?) {
        // This runs before the guards, so rows are redrawn even when no camera change follows.
        viewModel.adapter.notifyDataSetChanged()
        if (!isVisible || !isResumed) {
            return
        }
        // A missing presenter or a null readyState value counts as not ready.
        val isReady = presenter?.readyState?.value == true
        if (!isReady) {
            return
        }
        val host = createHost ?: return

        // A null item is passed on as well, so deselecting builds a request with no motion
        // template.
        val request = host.cameraState() ?: return
        val target = GenerateTarget(
            request.withMotionTemplate(item)
        )
        host.applyChange(target)
    }

    /**
     * Clears the selected template once the panel is no longer ready.
     */
    private fun onPanelVisibilityChanged(visible: Boolean) {
        if (visible == false) {
            viewModel.selectedItem.postOrSetValue(null)
        }
    }

    private fun onBeanClicked(bean: MotionTemplateItem) {
        viewModel.selectItem(bean.getData())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMotionSelected(event: MotionSelectEvent) {
        // TEMPLATE events come from this panel's own selectItem, so only events of other types
        // clear the selection here.
        if (event.type == MotionType.TEMPLATE) {
            return
        }

        viewModel.selectedItem.postOrSetValue(null)
    }

    // Selects the template that matches the chosen camera option.
    private fun onTemplateChanged(item: CameraOption?) {
        item ?: return

        // A "free_selection" option leaves the current selection unchanged.
        if (item.type == "free_selection") {
            return
        }

        // For example, a templateId of "a" selects the listed item whose key is "a". With no
        // match, or an empty list, the selection stays as it was.
        val camera = item.templateId ?: return

        val bean = viewModel.adapter.items
            .filterIsInstance<MotionTemplateItem>()
            .firstOrNull { it.getData().key == camera }

        if (bean != null) {
            viewModel.selectedItem.postOrSetValue(bean.getData())
        }
    }

    companion object {
        fun create(): MotionTemplateFragment = MotionTemplateFragment()
    }
}
