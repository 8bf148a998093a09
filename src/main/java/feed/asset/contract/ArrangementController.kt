/*
 * Defines and implements the asset page's selection mode. ArrangementComponent holds the bound
 * container page and reaches the models through it. Each batch action returns early when no page
 * is bound or nothing is selected; otherwise it runs the model's action with a callback that
 * leaves selection mode. Leaving selection mode only sets selectionType to Normal, and the
 * observer installed by bindFragment then clears every item's selected flag and recounts.
 */
package feed.asset.contract

import app.common.util.MainHandler
import app.feed.asset.AssetContainerFragment
import app.feed.asset.AssetFeedFragment
import app.feed.asset.PageMode
import service.ServiceLocator
import videofeed.VideoFeedHost
import videofeed.VideoListArgs

/**
 * The asset page's selection mode and the batch actions on what is selected, for
 * [AssetContainerFragment] (which delegates to [ArrangementComponent]).
 */
interface ArrangementController {
    /** Binds the page whose model and grid the actions work on. */
    fun bindFeed(fragment: AssetContainerFragment)
    /** Leaving selection mode clears what was selected. */
    fun bindFragment(fragment: AssetContainerFragment)
    /** Starts the page in normal mode with nothing selected. */
    fun initWith(fragment: AssetContainerFragment)
    fun refreshFeedIfNeeded()
    fun toggleSelection()
    fun exitSelection()
    fun deleteSelected()
    fun favoriteSelected()
    fun addSelectedToFolder()
    fun removeSelectedFromFolder()
}

class ArrangementComponent : ArrangementController {
    private var page: AssetContainerFragment? = null

    /**
     * Looked up on each access: the first added AssetFeedFragment among the page's child
     * fragments. It is null when none is added or no page is bound.
     */
    private val feed: AssetFeedFragment?
        get() = page?.childFragmentManager?.fragments?.filterIsInstance<AssetFeedFragment>()?.firstOrNull { it.isAdded }

    override fun bindFeed(fragment: AssetContainerFragment) {
        page = fragment
    }

    override fun bindFragment(fragment: AssetContainerFragment) {
        val model = fragment.viewModel
        model.selectionType.observe(fragment.viewLifecycleOwner) { mode ->
            if (mode == PageMode.Selection) return@observe
            // Only asset items and date items carry a selected flag. Other item types in the
            // adapter are left alone.
            model.adapter.items.forEach {
                (it as? app.feed.binder.AssetItemBinder.AssetItem)?.selected?.value = false
                (it as? app.feed.binder.SettingItemBinder.DateItem)?.selected?.value = false
            }
            model.updateSelectionCount()
        }
    }

    override fun initWith(fragment: AssetContainerFragment) {
        // Works only after bindFeed, since exitSelection goes through the bound page. A model that
        // is already in selection mode keeps it.
        if (!fragment.viewModel.isSelectionMode()) exitSelection()
    }

    override fun refreshFeedIfNeeded() {
        page?.viewModel?.refresh(true)
    }

    override fun toggleSelection() {
        val model = page?.viewModel ?: return
        if (model.selectionType.value == PageMode.Selection) exitSelection() else model.selectionType.value = PageMode.Selection
    }

    override fun exitSelection() {
        page?.viewModel?.selectionType?.value = PageMode.Normal
    }

    override fun deleteSelected() {
        val fragment = page ?: return
        if (fragment.viewModel.getSelectedItems().isEmpty()) return
        fragment.viewModel.batchDelete(fragment) { exitSelection() }
    }

    override fun favoriteSelected() {
        val grid = feed ?: return
        if (grid.viewModel.getSelectedItems().isEmpty()) return
        // Favouriting uses the child grid's model, while the other actions use the container's
        // model. Its callback posts to the main thread before leaving selection mode.
        grid.viewModel.batchFavorite(grid) { MainHandler.post { exitSelection() } }
    }

    override fun addSelectedToFolder() {
        val fragment = page ?: return
        val ids = fragment.viewModel.getSelectedVideoIds().takeIf { it.isNotEmpty() } ?: return
        // The selected ids are handed to the video feed host's sheet, shown over the page.
        // Selection ends when that sheet's callback runs.
        ServiceLocator.get(VideoFeedHost::class.java).showFeed(fragment.childFragmentManager, VideoListArgs(videoIds = ids)) { exitSelection() }
    }

    override fun removeSelectedFromFolder() {
        val fragment = page ?: return
        if (fragment.viewModel.getSelectedItems().isEmpty()) return
        fragment.viewModel.batchRemoveFromFolder { exitSelection() }
    }
}
