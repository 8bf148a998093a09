/*
 * Shows the user's uploaded images as a selectable list and hands picks and preview requests to
 * the parent fragment. A HistoryListViewModel built for UploadType.UPLOADED owns the list adapter
 * and load state, and this fragment registers a PreviewAdapter for ImageSelection rows in that
 * adapter. The ImpressionManager gets the RecyclerView in createViewBinding, before onViewCreated2
 * attaches the adapter, observes state and starts the first load. Clicks reach the parent only if
 * it implements PreviewCallback.
 */
package creation.tabs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.paging.UiState
import app.paging.ErrorState
import app.paging.LoadingState
import app.refresh.state.ListFragment
import androidx.viewbinding.ViewBinding
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.ColorUtils.getColor as getColorCompat
import creator.crop.SelectImageActionListener as PreviewCallback
import creator.image.vm.HistoryListViewModel
import creator.image.list.ImageSelectionAdapter as PreviewAdapter
import model.HistoryTab as UploadType
import databinding.CreationBinding as UserUploadedBinding
import impression.ImpressionManager

class UserUploadedFragment : ListFragment() {

    private val recyclerHelper = ImpressionManager(this)

    override val viewModel by viewModels<HistoryListViewModel> { createViewModelFactory() }

    /**
     * Lazy, so a single PreviewAdapter is built on first registration and reused, with its click
     * lambdas holding this fragment.
     */
    @get:JvmName("lazyItemAdapter")
    private val itemAdapter by lazy { createItemAdapter(this) }

    private fun getItemAdapter(): PreviewAdapter = itemAdapter

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(PreviewAdapter.ImageSelection::class.java, getItemAdapter())
    }

    override fun getLayoutId(): Int = CreatorRes.LayoutIds.user_uploaded

    override val binding: UserUploadedBinding?
        get() = super.binding as? UserUploadedBinding

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // If the binding is not a UserUploadedBinding, no adapter, observer or load is set up.
        val viewBinding = binding ?: return
        viewBinding.recyclerView.adapter = viewModel.adapter
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and resume on a
        // fresh view.
        viewModel.state.observe(viewLifecycleOwner) { updateContentVisibility(viewBinding, it) }
        viewModel.pullToRefresh(true, false)

    }

    fun getParentCallback(): PreviewCallback? {
        // Null when there is no parent or it lacks PreviewCallback, which makes both click
        // handlers do nothing.
        return parentFragment as? PreviewCallback
    }

    override fun createBinding(view: View): ViewBinding {
        val vb = UserUploadedBinding.bind(view)
        recyclerHelper.setRecyclerView(vb.recyclerView)
        return vb
    }

    override val emptyView: View by lazy {
        val view = super.emptyView

        // A missing container leaves its default background, with no error.
        view.findViewById<View>(CreatorRes.Ids.content_container)?.apply {
            setBackgroundColor(getColorCompat(CreatorRes.Colors.list_background))
        }

        view
    }

    override val loadingView: View by lazy {
        val view = super.loadingView

        view.findViewById<View>(CreatorRes.Ids.footer_container)?.apply {
            setBackgroundColor(getColorCompat(CreatorRes.Colors.list_background))
        }

        view
    }

    private companion object {

        private fun createItemAdapter(
            fragment: UserUploadedFragment
        ): PreviewAdapter {
            return PreviewAdapter(
                fragment.recyclerHelper,
                { item ->
                    onItemClicked(fragment, item)
                },
                { item ->
                    onPreviewClicked(fragment, item)
                }
            )
        }

        private fun onItemClicked(fragment: UserUploadedFragment, item: PreviewAdapter.ImageSelection) {
            fragment.getParentCallback()?.onHistoryImageClick(item.image)
        }

        private fun onPreviewClicked(
            fragment: UserUploadedFragment,
            item: PreviewAdapter.ImageSelection
        ) {
            // Passes every ImageSelection currently in the list, in order, and drops other row
            // types. For example, rows [ImageSelection(a), other, ImageSelection(b)] give [a, b].
            fragment.getParentCallback()?.onPreviewImage(
                item.image,
                fragment.viewModel.adapter
                    .items
                    .map { if (it is PreviewAdapter.ImageSelection) it.image else null }
                    .mapNotNull { it }
            )
        }

        // Content stays hidden while the list is loading or has failed
        private fun updateContentVisibility(viewBinding: UserUploadedBinding, state: UiState) {
            // Every state other than loading or error shows the content, including an empty
            // result.
            viewBinding.contentLayout.visibility = if (state is ErrorState || state is LoadingState) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        private fun createViewModelFactory(): ViewModelProvider.Factory {
            // The factory always asks for uploaded items, so this fragment never lists other
            // upload types.
            return HistoryListViewModel.HistoryListViewModelFactory(UploadType.UPLOADED)
        }
    }
}
