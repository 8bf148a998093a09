/*
 * Pages the user's top-level folders from the repository and shows each one as a selectable row. A
 * tap goes to the enclosing FolderListDialog when there is one; otherwise a popup offers to open,
 * rename or delete the folder. Creating, renaming and deleting all end by refreshing the view
 * model, which restarts paging from the first cursor.
 */
package feed.delegate

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.feed.asset.AssetRepository
import app.feed.asset.FolderScope
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.ListFragment
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.common.util.R
import com.pelneren.moss.business.feed.impl.R as FeedRes
import feed.asset.folder.FolderEditDialog
import feed.asset.folder.FolderListDialog
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import app.bean.FolderInfo
import com.pelneren.moss.common.util.ErrorHandler
import kotlinx.coroutines.launch
import service.ServiceLocator
import videofeed.FeedParams
import videofeed.VideoFeedHost
import list.ListItem

/** How the folders are shown: as the asset page's folder grid, or as rows to pick one from. */
enum class FolderListType { Grid, List }

/**
 * The user's asset folders, paged from the server; tapping one hands it to the add-to-folder sheet
 * this list sits in.
 */
class FolderListFragment : ListFragment() {

    companion object {
        private const val TYPE_KEY = "folder_list_type"

        fun newInstance(type: FolderListType): FolderListFragment = FolderListFragment().apply {
            // The type is stored in the arguments by its enum name.
            arguments = bundleOf(TYPE_KEY to type.name)
        }
    }

    override val viewModel: FolderListViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_paging_list

    /**
     * A binding whose root is the inflated view itself.
     */
    override fun createBinding(view: View): ViewBinding = ViewBinding { view }

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(SelectableItemDelegate.SelectableItem::class.java, SelectableItemDelegate { item ->
            val dialog = parentFragment as? FolderListDialog
            // The parent decides the mode. Inside the folder dialog the folder goes back to the
            // dialog; anywhere else the action menu opens.
            if (dialog != null) dialog.onFolderItemClick(item.bean) else showFolderActions(item.bean)
        })
    }

    /** The asset page's new-folder button: names a new folder, then lists it. */
    fun createFolder() {
        FolderEditDialog.show(childFragmentManager, null, object : FolderEditDialog.SaveCallback {
            // A refresh with loading shown reloads from the first page, so the new folder appears
            // wherever the server places it.
            override fun onSaved(isCreate: Boolean, folderId: String, name: String?) = viewModel.refresh(true)
        })
    }

    /** A folder of the asset page's grid: open its page, rename it or delete it. */
    private fun showFolderActions(folder: FolderInfo) {
        // The popup needs both a context and an anchor view; without either, the tap does nothing.
        val context = context ?: return
        val menu = PopupMenu(context, view ?: return)
        listOf(FeedRes.string.folder_action_open, FeedRes.string.folder_action_rename, FeedRes.string.folder_action_delete)
            .forEachIndexed { index, title -> menu.menu.add(0, index, index, title) }
        menu.setOnMenuItemClickListener { action ->
            when (action.itemId) {
                0 -> ServiceLocator.get(VideoFeedHost::class.java).configure(context, FeedParams(folder))
                1 -> FolderEditDialog.show(childFragmentManager, folder, object : FolderEditDialog.SaveCallback {
                    override fun onSaved(isCreate: Boolean, folderId: String, name: String?) = viewModel.refresh(true)
                })
                else -> lifecycleScope.launch {
                    val result = AssetRepository.deleteFolder(listOf(folder.folderIdValue))
                    if (result.isSuccess) viewModel.refresh(true) else ErrorHandler.handle(result)
                }
            }
            // Returning true marks the click as handled.
            true
        }
        menu.show()
    }

    /** Pages of the folders at the top level, by cursor (the last folder's id). */
    class FolderListViewModel : ListViewModel() {
        /**
         * Cursor "0" means the first page; each loaded page moves it to its last folder's id.
         */
        private var cursor = "0"

        override var canLoadMore = true

        fun refresh(showLoading: Boolean) = refreshData(showLoading)

        override suspend fun loadPageData(loadType: LoadParams, isAdvancedLoadBefore: Boolean, extra: Bundle?): PageData {
            // A refresh restarts from the first page, while a load-more continues from the stored
            // cursor.
            if (loadType is RefreshComponent) cursor = "0"
            val result = AssetRepository.getFolderList(currentId = cursor, filterType = FolderScope.All)
            val folders = result.data?.folders.orEmpty()
            // An empty page leaves the cursor unchanged. For example, folders a, b, c move it to
            // c's id, and the next page asks for folders after c.
            folders.lastOrNull()?.let { cursor = it.folderIdValue }
            // Missing data gives no items and hasMore false; success depends on the result alone.
            return PageData(success = result.isSuccess, hasMore = result.data?.hasMore == true, items = folders)
        }

        /**
         * Only FolderInfo entries become rows; anything else in the page is dropped.
         */
        override suspend fun fetchPage(pageData: PageData, loadType: LoadParams): List<ListItem> =
            pageData.items.filterIsInstance<app.bean.FolderInfo>().map { SelectableItemDelegate.SelectableItem(it) }
    }
}
