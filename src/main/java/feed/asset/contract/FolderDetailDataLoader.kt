/*
 * Loads pages of folder entries for the asset feed, keeping a cursor between calls that a refresh
 * resets to "0". Each load reads the folder id, scope and selection flag from the view model given
 * by setViewModel, which must run before the first load because the field is lateinit. The next
 * cursor is the last returned folder's id. Each folder with an asset becomes an item whose assetId
 * is set to that folder's id.
 */
package feed.asset.contract

import app.feed.asset.AssetFeedModel
import app.feed.asset.AssetRepository
import app.feed.asset.FolderScope
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent

class FolderDetailDataLoader : IAssetDataLoader {
    private var cursor = "0"
    private lateinit var viewModel: AssetFeedModel

    override suspend fun doLoadDataAsync(
        params: LoadParams,
        crossTabAll: Boolean
    ): PageData {
        if (params is RefreshComponent) {
            cursor = "0"
        }
        // Missing arguments or folder info fall back to folder id "0".
        val folderId = viewModel.args?.folderInfo?.folderIdValue ?: "0"
        val scope = viewModel.sourceFilter.value ?: FolderScope.All
        val all = viewModel.allSelected.value == true
        val response = AssetRepository.getFolderList(
            folderId = folderId,
            currentId = cursor,
            isBookmarked = all,
            filterType = scope
        )
        val rp = response?.data
        // A null response or an empty folder list sets the cursor back to "0", so the next load
        // starts again from the first page.
        cursor = rp?.folders?.lastOrNull()?.folderIdValue ?: "0"
        return PageData(
            success = response?.isSuccess ?: false,
            hasMore = rp?.hasMore == true,
            items = rp?.folders?.mapNotNull {
                // Folders without an asset are dropped by mapNotNull.
                it.asset?.let { asset ->
                    asset.copy(assetId = it.folderIdValue)
                }
            } ?: emptyList()
        )
    }

    override fun AssetFeedModel.setViewModel() {
        viewModel = this
    }

    // Waits on the creation progress (process.ProcessEvent, not in the first commit):
    // override fun AssetFeedModel.handleProcessEvent(event: ProcessEvent) {
    //     // Delegate to the shared implementation
    //     IAssetDataLoader.ProcessEventHandler.handleProcessEvent(this@FolderDetailDataLoader, this, event)
    // }

}
