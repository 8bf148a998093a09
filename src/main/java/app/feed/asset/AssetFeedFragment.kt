/*
 * Shows media assets as a three-column grid grouped under date headers with tip rows, and handles
 * selection, filtering, favourite-only and create actions on them. ListFragment drives the list
 * lifecycle; this fragment registers the item binders, builds the binding and grid, and supplies
 * viewModel, errorView and pageSource from lazy values chosen by the feed type in FeedParams. Item
 * clicks go to handlers that keep date headers and their assets selected together, then notify an
 * AssetContainerFragment parent. Wallet live data adds or removes a tip header row, and a filter
 * change re-applies that header after refreshing.
 */
package app.feed.asset

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import app.analytics.Event
import app.transactions.model.ItemSet
import app.common.util.MainHandler.runOnMain
import com.pelneren.moss.common.util.FragmentUtils
import app.creation.CreateFlow
import app.generation.CreateParam2
import app.generation.CreateType
import app.feed.R
import app.feed.binder.AssetItemBinder
import app.feed.binder.AssetTipTypeBinder
import app.feed.binder.AssetUpgradeTipTypeBinder
import app.feed.binder.SettingItemBinder
import feed.binding.AssetFeedFragmentBinding
import videofeed.FeedParams
import app.feed.asset.FolderScope
import log.Logger
import app.refresh.state.ListFragment
import service.ServiceLocator
import app.settings.AppSettingService
import app.subscribe.WalletFeature
import app.transactions.model.SubscriptionInfo
import app.ui.findEventHost
import app.feed.args.FeedMode
import app.skeleton.DisplayFlags
import app.video.more.VideoDetailNavigator
import app.video.more.VideoDetailArgs
import com.drakeet.multitype.MultiTypeAdapter
import impression.ImpressionManager
import list.binder.TextItemBinder
import page.parcel.ParentPage

class AssetFeedFragment : ListFragment() {

    /**
     * Read once on first access; null when the fragment was built without create(), which then
     * selects the activity-scoped model and the all-true display flags.
     */
    private val feedParams: FeedParams? by lazy { arguments?.getParcelable<FeedParams>(ARG_FEED_PARAMS) }

    // The select dialog keeps its own model, every other scene shares the activity's
    private val assetViewModel: AssetFeedModel by lazy {
        if (feedParams?.feedType == FeedMode.SelectDialog.value) {
            // viewModels scopes the model to this fragment, so a dialog's selection state goes
            // away with it; activityViewModels returns the same instance to every fragment of the
            // activity that asks for it.
            viewModels<AssetFeedModel> { AssetFeedModel.ModelFactory(feedParams) }.value
        } else {
            activityViewModels<AssetFeedModel> { AssetFeedModel.ModelFactory(feedParams) }.value
        }
    }

    /**
     * The selection dialog gets both flags false and every other mode gets both true; the result
     * is handed to ListFragment through pageSource.
     */
    private val uiConfig: DisplayFlags by lazy {
        if (feedParams?.feedType == FeedMode.SelectDialog.value) {
            DisplayFlags(false, false)
        } else {
            DisplayFlags(true, true)
        }
    }

    private val rootView: View by lazy {
        // Inflated with no parent on the first errorView access, so it needs an attached context
        // at that moment.
        LayoutInflater.from(requireContext()).inflate(R.layout.asset_feed_error, null)
    }

    private val templateEnabled: Boolean by lazy {
        // Read once per fragment instance, so a setting change is only seen after the fragment is
        // recreated.
        ServiceLocator.get(AppSettingService::class.java).setting.templateEnabled()
    }

    val impressionManager: ImpressionManager by lazy { ImpressionManager(this) }

    /**
     * A single tip item, created on the first positive wallet status and then reused, so addHeader
     * and removeHeader always act on the same instance.
     */
    var fastTrackListener: AssetTipTypeBinder.AssetTipItem? = null

    /**
     * Each item class is tied to its binder here; AssetSpanSizeLookup gives the date and tip
     * classes a full row and assets one cell.
     */
    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(
            AssetItemBinder.AssetItem::class.java,
            AssetItemBinder(
                { item: AssetItemBinder.AssetItem -> this.onAssetSelectClick(item) },
                { item: AssetItemBinder.AssetItem -> this.onAssetPreviewClick(item) },
                impressionManager
            )
        )
        adapter.register(
            SettingItemBinder.DateItem::class.java,
            SettingItemBinder { dateItem: SettingItemBinder.DateItem ->
                this.onDateItemClick(
                    dateItem
                )
            })
        adapter.register(
            AssetTipTypeBinder.AssetTipItem::class.java,
            AssetTipTypeBinder()
        )
        adapter.register(
            AssetUpgradeTipTypeBinder.AssetUpgradeTipItem::class.java,
            AssetUpgradeTipTypeBinder()
        )
    }

    /**
     * All observers use viewLifecycleOwner, so they stop when the view is destroyed and are
     * registered again if the view is recreated.
     */
    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        observeCreateEnabled()
        ServiceLocator.get(WalletFeature::class.java).walletInfoLiveData().observe(
            viewLifecycleOwner
        ) { info: SubscriptionInfo -> this.onFilterStateChanged(info) }

        ServiceLocator.get(WalletFeature::class.java).walletStatusLiveData()
            .observe(viewLifecycleOwner) { event: ItemSet -> this.onNavigationEvent(event) }
    }

    override fun getLayoutId(): Int {
        return R.layout.asset_feed
    }

    override fun createBinding(view: View): ViewBinding {
        val binding: AssetFeedFragmentBinding = AssetFeedFragmentBinding.bind(
            view
        )
        // Exposes the model and the fragment to the layout's binding expressions; the lifecycle
        // owner here is the fragment, not the view lifecycle.
        binding.viewModel = viewModel
        binding.fragment = this
        binding.lifecycleOwner = this
        val recyclerView = binding.recyclerView
        val layoutManager =
            GridLayoutManager(this.requireContext(), 3)
        layoutManager.spanSizeLookup = AssetSpanSizeLookup(binding)
        recyclerView.layoutManager = layoutManager
        return binding
    }

    fun isTemplateEnabled(): Boolean {
        return templateEnabled
    }

    override val viewModel: AssetFeedModel get() {
        return assetViewModel
    }

    override val errorView: View get() {
        return rootView
    }

    override val pageSource: DisplayFlags get() {
        return uiConfig
    }

    fun toggleFavouriteOnly() {
        // A null value counts as off, so the first tap turns favourite-only on; clk_type is 1 when
        // turning on and 2 when turning off, and it is logged before the value changes.
        val current = viewModel.allSelected.value ?: false
        val next = !current
        Event(
            "only_favourite_click", mapOf(
                "clk_type" to if (!current) 1 else 2,
            )
        ).trackFragment(this)
        viewModel.allSelected.value = next
        // Reloads the list so it reflects the new favourite-only value.
        viewModel.refresh(true)
    }

    fun selectFilter(filterType: FolderScope) {
        val tabName: String = when (filterType) {
            FolderScope.All -> "all"
            FolderScope.Image -> "image"
            FolderScope.Video -> "video"
            FolderScope.Template -> "template"
            else -> {
                "unknown"
            }
        }
        // is_manage is 1 only while the page is in PageMode.Selection.
        val isManage = if (viewModel.selectionType.value == PageMode.Selection) 1 else 0
        Event(
            "subtab_click",
            mapOf(
                "clk_tab" to tabName,
                "is_manage" to isManage,
            )
        )
            .trackFragment(this)
        // The click event is logged even when the same tab is tapped again; only the refresh is
        // skipped.
        if (viewModel.sourceFilter.value == filterType) return
        viewModel.sourceFilter.value = filterType
        // Queued on the view's message queue, so the refresh runs after this call returns; with no
        // view attached, nothing is refreshed.
        this.view?.post {
            this.refreshAfterFilter()
        }
    }

    /**
     * Acts only when dismissRequest becomes true: folder detail opens SelectMediaDialog for the
     * folder, the select dialog does nothing, and any other mode opens the create page with type
     * T2V.
     */
    private fun onCreateEnabledChanged(isChecked: Boolean?) {
        if (!FragmentUtils.isDetached(this) && isChecked == true) {
            when (viewModel.pageMode.value) {
                FeedMode.FolderDetail -> {
                    Event(
                        "select_media_click",
                        mapOf(
                            "folder_id" to (viewModel.args?.folderName ?: "")
                        )
                    )
                        .trackFragment(this)
                    val activity = this.activity
                    if (activity != null) {
                        val fragmentManager = activity.supportFragmentManager
                        val dirId = viewModel.args?.folderInfo?.folderIdValue ?: return
                        SelectMediaDialog.show(
                            fragmentManager,
                            dirId,
                            viewModel.sourceFilter.value?.value
                        ) {
                            // Reloads the list once the dialog reports back.
                            viewModel.refresh(true)
                        }
                    }
                }
                FeedMode.SelectDialog -> {
                }
                else -> {
                    Event("start_create_click").trackFragment(this)
                    val createFlow = ServiceLocator.get(
                        CreateFlow::class.java
                    )
                    val context = this.requireActivity()
                    val source = findEventHost()?.pageName() ?: ""
                    createFlow.openCreatePage(context, CreateParam2(CreateType.T2V, sourceId = source), null)
                }
            }
            // Setting false fires this observer again, and the isChecked check ignores that value,
            // so the next true starts a new action.
            viewModel.dismissRequest.value = false
        }
    }

    private fun observeCreateEnabled() {
        viewModel.dismissRequest.observe(viewLifecycleOwner, Observer { isChecked: Boolean? ->
            this.onCreateEnabledChanged(
                isChecked
            )
        })
    }

    private fun onFilterStateChanged(info: SubscriptionInfo) {
        // Only an explicit false triggers deletion; a null isPing leaves the selection untouched.
        if (info.isPing == false) {
            viewModel.deleteVideos(
                viewModel.getSelectedVideoIds()
            )
        }
    }

    private fun onNavigationEvent(walletStatus: ItemSet) {
        // Header changes touch the list, so they are moved to the main thread.
        runOnMain {
            this.handleFastTrack(walletStatus, this)
        }
    }

    private fun handleFastTrack(walletStatus: ItemSet, instance: AssetFeedFragment) {
        // A null status counts as 0. For example, status 2 with the Image filter creates the tip
        // item but does not show it; switching to Video later adds it through refreshAfterFilter.
        // A status of 0 removes the tip whatever the filter is.
        if ((walletStatus.status ?: 0) > 0) {
            if (instance.fastTrackListener == null) {
                instance.fastTrackListener = AssetTipTypeBinder.AssetTipItem()
            }
            val currentFilter = instance.viewModel.sourceFilter.value
            if (currentFilter == FolderScope.All || currentFilter == FolderScope.Video) {
                instance.viewModel.addHeader(
                    instance.fastTrackListener!!,
                )
            }
        } else {
            val listener = instance.fastTrackListener
            if (listener != null) {
                instance.viewModel.removeHeader(
                    listener,
                )
            }
        }
    }

    /**
     * The tip is shown only under All or Video; if no tip item was ever created, the header is not
     * touched.
     */
    private fun refreshAfterFilter() {
        viewModel.refresh(true)
        if (fastTrackListener != null) {
            val currentFilter = viewModel.sourceFilter.value
            if (currentFilter == FolderScope.All || currentFilter == FolderScope.Video) {
                viewModel.addHeader(
                    fastTrackListener!!,
                )
            } else {
                viewModel.removeHeader(
                    fastTrackListener!!,
                )
            }
        }
    }

    private fun onAssetSelectClick(it: AssetItemBinder.AssetItem) {
        if (FragmentUtils.isDetached(this)) {
            return
        }
        // A null selection state ends up false, so only an explicit false becomes selected.
        it.selected.value = it.selected.value == false
        var dateItem: SettingItemBinder.DateItem? = null
        // True while every asset with this id is selected; also finds the matching date header
        val allChecked = viewModel.adapter.items.all { item ->
            if (item is AssetItemBinder.AssetItem && item.date == it.date) {
                item.selected.value == true
            } else {
                if (item is SettingItemBinder.DateItem && item.dateStr == it.date) {
                    dateItem = item
                }
                true
            }
        }
        // Keep the date header's selection in sync with its assets
        if (allChecked) {
            if (dateItem?.selected?.value == false) {
                dateItem?.selected?.value = true
            }
        } else {
            if (dateItem?.selected?.value == true) {
                dateItem?.selected?.value = false
            }
        }
        // The count is updated before the parent is told, so the parent reads the new total.
        viewModel.updateSelectionCount()
        val parentFragment = this.getParentFragment()
        if (parentFragment is AssetContainerFragment) {
            parentFragment.onSelectionChanged()
        }
    }

    private fun onAssetPreviewClick(it: AssetItemBinder.AssetItem) {
        val item = it.video.value ?: return
        val moreFeature = ServiceLocator.get(VideoDetailNavigator::class.java)
        val context = this.context ?: return
        // An empty videoId falls back to the item's id.
        val url = item.videoId.ifEmpty { item.id }
        val source = findEventHost()?.pageName() ?: ""
        // The detail page is told whether it was opened from a folder or from the main asset list.
        val from = if (viewModel.pageMode.value == FeedMode.FolderDetail) "folder" else "assets"
        val onlyFavourite = viewModel.allSelected.value ?: false
        val folderId = viewModel.args?.folderName
        val filter = viewModel.sourceFilter.value?.value
        moreFeature.openVideoDetail(
            context, VideoDetailArgs(url, ParentPage(source), item, from, folderId, onlyFavourite, filter),
        )
    }

    private fun onDateItemClick(it: SettingItemBinder.DateItem) {
        if (FragmentUtils.isDetached(this)) {
            return
        }
        // The header flips the same way as assets: only an explicit false becomes true, and null
        // becomes false.
        val newState = it.selected.value == false
        it.selected.value = newState
        val items = viewModel.adapter.items
        var i = 0
        val size = items.size
        while (i < size) {
            val item = items[i]
            if (item is AssetItemBinder.AssetItem) {
                // Only assets on the same date with Normal visibility follow the header; other
                // assets keep their own state.
                if (item.date
                    == it.dateStr && item.visible.value == AssetItemBinder.Visibility.Normal
                ) {
                    item.selected.value = newState
                }
            }
            i++
        }
        viewModel.updateSelectionCount()
        val parentFragment = this.getParentFragment()
        if (parentFragment is AssetContainerFragment) {
            parentFragment.onSelectionChanged()
        }
    }

    /**
     * Reads the adapter's current items on every call, so span sizes follow list changes without
     * being rebuilt.
     */
    private class AssetSpanSizeLookup(private val binding: AssetFeedFragmentBinding) :
        GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Every failure path returns 1, so layout falls back to a single cell instead of
            // throwing.
            try {
                return if (this.binding
                        .recyclerView.adapter is MultiTypeAdapter
                ) {
                    val items =
                        (this.binding
                            .recyclerView.adapter as MultiTypeAdapter).items
                    // Positions outside the list, and adapters that are not MultiTypeAdapter, also
                    // get one cell.
                    if (position >= 0 && position < items.size) {
                        val item = items[position]
                        // Headers and tips take the full row
                        if (item is SettingItemBinder.DateItem || item is AssetTipTypeBinder.AssetTipItem ||
                            item is AssetUpgradeTipTypeBinder.AssetUpgradeTipItem ||
                            item is TextItemBinder.TextItem
                        ) 3 else 1
                    } else {
                        // Position out of bounds, return default span size
                        1
                    }
                } else {
                    1
                }
            } catch (e: IndexOutOfBoundsException) {
                // Handle index out of bounds gracefully
                Logger.warn("AssetFeedFragment") {
                    "SpanSizeLookup IndexOutOfBoundsException at position $position: ${e.message}"
                }
                return 1
            } catch (e: Exception) {
                // Handle any other exceptions that might occur
                Logger.error("AssetFeedFragment") {
                    "SpanSizeLookup error at position $position: ${e.message}"
                }
                return 1
            }
        }
    }

    companion object {
        const val ARG_FEED_PARAMS = "asset_feed_params"
        /**
         * params may be null; the bundle then holds a null entry, and feedParams reads as null.
         */
        fun create(params: FeedParams? = null): AssetFeedFragment {
            val fragment = AssetFeedFragment()
            val args = bundleOf(
                ARG_FEED_PARAMS to params
            )
            fragment.arguments = args
            return fragment
        }
    }
}
