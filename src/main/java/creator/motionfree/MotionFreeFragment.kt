/*
 * Shows free-motion templates in a bottom panel and keeps the view model's selectedBeans map in
 * step with the camera. Tapping a template replaces the selection with that one item. Each later
 * selection change refreshes the adapter and, when the panel is visible, resumed and the ancestor
 * CreatorViewModel reports ready, sends the motions to the create panel as a CameraStateChange.
 * The ancestor's selectionState flows the other way, rebuilding selectedBeans from the option's
 * motion ids. Hiding the panel, a false ready state, or a selection event of a non-FREE type
 * clears the selection.
 */
package creator.motionfree

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.viewModels
import app.common.util.observeSkippingFirst
import app.common.util.postOrSetValue
import app.refresh.state.ListFragment
import creator.viewmodel.CreatorViewModel
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.creator.impl.databinding.CreatorBottomPanelMotionFreeFragmentBinding
import com.pelneren.moss.common.util.color
import com.pelneren.moss.common.util.setSpanText
import com.pelneren.moss.common.util.string
import com.pelneren.moss.common.util.vm.ancestorViewModelsOrNull
import motion.MotionItem as MotionBean
import app.creator.request.CameraOption
import creator.camera.CameraStateChange
import creator.motion.event.MotionTemplateEvent as MotionSelectedEvent
import creator.motion.MotionTemplateViewBinder
import creator.motion.template.MotionTemplate
import creator.motion.template.TemplateType as MotionType
import impression.ImpressionManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MotionFreeFragment : ListFragment() {
    companion object {
        fun newInstance() = MotionFreeFragment()
    }

    private val selector = ImpressionManager(this)
    override val viewModel by viewModels<MotionFreeListViewModel> { createViewModelFactory() }
    private val ancestorViewModel by ancestorViewModelsOrNull<CreatorViewModel>()
    private val createPanel get() = (activity as? VideoCreateActivity)?.createFragment
    override fun getLayoutId(): Int = R.layout.creator_bottom_panel_motion_free_fragment
    val handlesBack: Boolean get() = true
    override val binding get() = super.binding as CreatorBottomPanelMotionFreeFragmentBinding

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(
            MotionTemplate.FreeItem::class.java,
            MotionTemplateViewBinder(selector, viewModel, ::onBeanSelected)
        )
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // The highlight range starts where the number first appears in the formatted hint; for
        // example, index 12 gives IntRange(12, 13).
        val maxSelectedText = viewModel.maxSelected.toString()
        val hint = getString(R.string.motion_free_max_selection_hint, maxSelectedText)
        binding.selectionHint.setSpanText(
            hint,
            IntRange(hint.indexOf(maxSelectedText), hint.indexOf(maxSelectedText) + 1),
            ::createHighlightSpan
        )
        binding.root.setOnClickListener(::onRootClick)
        viewModel.selectedBeans.observeSkippingFirst(viewLifecycleOwner) {
            notifySelectionChanged(it)
        }

        // The ancestor view model can be absent, and then only the local selection logic runs.
        ancestorViewModel?.apply {
            readyState.observeSkippingFirst(viewLifecycleOwner) {
                onShowChanged(it)
            }

            selectionState.observe(viewLifecycleOwner) {
                syncSelectedBeans(it)
            }
        }
    }

    override fun createBinding(view: View): androidx.viewbinding.ViewBinding {
        return CreatorBottomPanelMotionFreeFragmentBinding.bind(view).apply {
            lifecycleOwner = viewLifecycleOwner
            fragment = this@MotionFreeFragment
            selector.setRecyclerView(recyclerView)
            executePendingBindings()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // The map is cleared only when it holds something, so clearing does not cause a
            // needless emission and a camera update.
            if (!viewModel.selectedBeans.value.isNullOrEmpty()) {
                viewModel.selectedBeans.postOrSetValue(emptyMap())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMotionSelected(event: MotionSelectedEvent) {
        // FREE events leave this panel's selection alone; any other type clears a non-empty
        // selection.
        if (event.type == MotionType.FREE) {
            return
        }

        if (!viewModel.selectedBeans.value.isNullOrEmpty()) {
            viewModel.selectedBeans.postOrSetValue(emptyMap())
        }
    }

    fun closePanel() {
        createPanel?.closeBottomPanel()
    }

    private fun createHighlightSpan() = ForegroundColorSpan(R.color.text_highlight.color())

    private fun onRootClick(view: View) {
        // Consumes clicks on the panel so they don't reach the views underneath.
    }

    private fun notifySelectionChanged(beans: Map<String, MotionBean>) {
        // The adapter is refreshed on every change, even when hidden, so the checked state of the
        // rows matches selectedBeans.
        viewModel.adapter.notifyDataSetChanged()

        if (!isVisible || !isResumed) {
            return
        }

        // A null ready value counts as not ready, just like false.
        if (ancestorViewModel?.readyState?.value != true) {
            return
        }

        createPanel?.run {
            cameraState()?.let {
                // The camera state is rebuilt with the selected beans in the map's iteration
                // order; if cameraState() returns null, nothing is applied.
                applyChange(CameraStateChange(it.withMotions(beans.values.toList())))
            }
        }
    }

    private fun onShowChanged(isShow: Boolean) {
        if (!isShow) {
            viewModel.selectedBeans.postOrSetValue(emptyMap())
        }
    }

    private fun onBeanSelected(bean: MotionBean) {
        // 单选
        viewModel.updateSelection(listOf(bean))
    }

    private fun createViewModelFactory() = MotionFreeListViewModel.Factory()

    private fun syncSelectedBeans(option: CameraOption?) {
        if (option == null) return
        // A null option or an option of type "shots" leaves the current selection unchanged.
        if (option.type == "shots") return

        val selectedKeys = option.motions
        if (selectedKeys.isNullOrEmpty()) {
            viewModel.selectedBeans.postOrSetValue(emptyMap())
            return
        }

        val motionItems = viewModel.adapter.items
            .filterIsInstance<MotionTemplate.FreeItem>()
        val allBeans = motionItems.flatMap { it.group.items }
        // Ids are matched against the beans in every FreeItem group the adapter currently holds,
        // and unmatched ids are dropped. For example, ids [a, x] with only a loaded give one
        // entry.
        val filtered = selectedKeys.mapNotNull { selected ->
            allBeans.firstOrNull { it.id == selected.id }
        }
        // If two beans map to the same beanKey, associateBy keeps the later one.
        val selectedMap = filtered.associateBy { viewModel.beanKey(it) }
        viewModel.selectedBeans.postOrSetValue(selectedMap)
    }
}
