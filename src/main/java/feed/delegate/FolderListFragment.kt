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
import feed.asset.folder.FolderListDialog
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
            arguments = bundleOf(TYPE_KEY to type.name)
        }
    }

    override val viewModel: FolderListViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_paging_list

    override fun createBinding(view: View): ViewBinding = ViewBinding { view }

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(SelectableItemDelegate.SelectableItem::class.java, SelectableItemDelegate { item ->
            (parentFragment as? FolderListDialog)?.onFolderItemClick(item.bean)
        })
    }

    /** Pages of the folders at the top level, by cursor (the last folder's id). */
    class FolderListViewModel : ListViewModel() {
        private var cursor = "0"

        override var canLoadMore = true

        fun refresh(showLoading: Boolean) = refreshData(showLoading)

        override suspend fun loadPageData(loadType2: LoadParams, isAdvancedLoadBefore: Boolean, extra: Bundle?): PageData {
            if (loadType2 is RefreshComponent) cursor = "0"
            val result = AssetRepository.getFolderList(currentId = cursor, filterType = FolderScope.All)
            val folders = result.data?.folders.orEmpty()
            folders.lastOrNull()?.let { cursor = it.folderIdValue }
            return PageData(success = result.isSuccess, hasMore = result.data?.hasMore == true, items = folders)
        }

        override suspend fun fetchPage(pageData: PageData, loadType2: LoadParams): List<ListItem> =
            pageData.items.filterIsInstance<app.bean.FolderInfo>().map { SelectableItemDelegate.SelectableItem(it) }
    }
}
