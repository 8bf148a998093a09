/*
 * Shows a list of history images from a HistoryListViewModel built for the CREATION source, and
 * passes item taps and previews up to the parent fragment when it implements the tab host
 * interface. onViewCreated2 puts the view model's adapter on the recycler, hides or shows the
 * content layout as the list state changes, and starts a refresh. A SelectImageViewModel taken
 * from an ancestor's or the activity's store supplies a favourites flag. Each change to that flag
 * sets forceRefresh, empties the list and refreshes again.
 */
package creation.tabs

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.common.util.observeSkippingFirst
import app.paging.ErrorState
import app.paging.LoadingState
import app.paging.UiState
import app.refresh.state.ListFragment
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.ColorUtils.getColor
import creator.crop.SelectImageActionListener as CreationTabHost
import model.HistoryTab as CreationSource
import creator.image.list.ImageSelectionAdapter
import creator.image.list.ImageSelectionAdapter.ImageSelection
import creator.image.vm.HistoryListViewModel
import creator.image.vm.SelectImageViewModel
import databinding.CreationBinding
import impression.ImpressionManager
import log.Logger

class UserCreationFragment : ListFragment() {

    companion object {
        const val TAG7 = "UserCreationFragment"

    }

    override fun getLayoutId(): Int =
        R.layout.fragment_user_creation

    /**
     * The same instance goes to the recycler in createBinding and to the item adapter.
     */
    private val recyclerHelper = ImpressionManager(this)

    override val viewModel: HistoryListViewModel by viewModels {
        HistoryListViewModel.HistoryListViewModelFactory(
                CreationSource.CREATION
        )
    }

    override val loadingConfig: UiState.Config = UiState.Config(loadingDelay = 300L)

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(ImageSelection::class.java, previewAdapter)
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        val binding = binding as? CreationBinding
        binding?.also {
            it.recyclerView.adapter = viewModel.adapter
            viewModel.state.observe(viewLifecycleOwner) { state ->
                updateContentVisibility(it, state)
            }
            viewModel.pullToRefresh(true, false)
        }
        //监听filter fav部分的显示hide
        ancestorViewModel?.onlyFavorite?.observeSkippingFirst(viewLifecycleOwner) {isFavFilter ->
            Logger.log(TAG7) { "filter Fav changed: $isFavFilter"}
            // Mirrors the current filter value, so it is true only while favourites are filtered.
            viewModel.forceRefresh = isFavFilter
            //切换后，主动操作一次清空
            viewModel.replaceList(emptyList())
            viewModel.pullToRefresh(false, false)
        }
    }

    private fun updateContentVisibility(
            binding: CreationBinding,
            it: UiState
    ) {
        // Any UiState other than these two makes the content layout visible again.
        binding.contentLayout.isGone = it is ErrorState || it is LoadingState
    }

    override val binding: CreationBinding?
        get() = super.binding as? CreationBinding

    override fun createBinding(view: View): ViewBinding {
        val binding = CreationBinding.bind(view)
        recyclerHelper.setRecyclerView(binding.recyclerView)

        return binding
    }

    val parentTabHost: CreationTabHost?
        get() = parentFragment as? CreationTabHost

    private fun handleItemClick(item: ImageSelection) {
        // Does nothing when the parent fragment does not implement the host interface.
        parentTabHost?.onHistoryImageClick(item.image)
    }

    override val emptyView: View by lazy {
        super.emptyView.apply {
            // Runs once, on first read; if the layout has no state_root, the base view is returned
            // unchanged.
            findViewById<View>(R.id.state_root)?.run {
                setBackgroundColor(getColor(R.color.page_background))
            }
        }
    }

    override val loadingView: View by lazy {
        super.loadingView.apply {
            findViewById<View>(R.id.state_root)?.run {
                setBackgroundColor(getColor(R.color.page_background))
            }
        }
    }



    private fun handleItemPreview(it: ImageSelection) {
        parentTabHost?.let { host ->
            val image = it.image
            // Takes the image of each ImageSelection in the adapter, in order, and drops other
            // item types. For example, items [A, x, B], where x is not an ImageSelection, give
            // [A.image, B.image].
            val useGalleryMaterialId = viewModel.adapter.items.mapNotNull {
                (it as? ImageSelection)?.image
            }
            host.onPreviewImage(image,
                    useGalleryMaterialId)
        }
    }

    // Looks the view model up in the nearest ancestor store, creating it there if missing
    private val ancestorViewModelLazy = lazy {
        var levelFragment: Fragment? = parentFragment
        // Same form as the default key that androidx ViewModelProvider uses, so an instance made
        // through viewModels in that fragment is found here.
        val vmKey = "androidx.lifecycle.ViewModelProvider.DefaultKey:${SelectImageViewModel::class.java.canonicalName}"
        var result: SelectImageViewModel? = null
        while (levelFragment != null && result == null) {
            try {
                val store = levelFragment.viewModelStore
                // The first fragment whose store can be read always yields a result, creating an
                // instance if none is stored. The search moves up to a grandparent only when a
                // step throws.
                var vm = store.get(vmKey) as? SelectImageViewModel
                if (vm == null) {
                    // Needs a public no-argument constructor; if reflection fails, the catch moves
                    // the search to the parent.
                    vm = SelectImageViewModel::class.java.getConstructor().newInstance()
                    store.put(vmKey, vm)
                }
                result = vm
            } catch (ex: Exception) {
                levelFragment = levelFragment.parentFragment
            }
        }
        // Reached only when no fragment store worked; with no activity, the result stays null.
        if (null == result) {
            try {
                val activityStore = activity?.viewModelStore
                if (activityStore != null) {
                    var vm = activityStore.get(vmKey) as? SelectImageViewModel
                    if (vm == null) {
                        vm = SelectImageViewModel::class.java.getConstructor().newInstance()
                        activityStore.put(vmKey, vm)
                    }
                    result = vm
                }
            } catch (ex: Exception) {
                // no view model available, result stays null
            }
        }
        result
    }


    /**
     * Resolved once, on first access, and the result, null included, is kept for the fragment's
     * lifetime.
     */
    private val ancestorViewModel by ancestorViewModelLazy


    /**
     * Created on first use, which is when bindAdapter registers it for ImageSelection items.
     */
    private val previewAdapter by lazy {
        ImageSelectionAdapter(
                recyclerHelper,
                { item -> handleItemClick(item) },
                { preview -> handleItemPreview(preview) }
        )
    }

}
