package feed.asset.contract

import app.bean.VideoItem
import app.feed.asset.AssetFeedModel
import app.feed.asset.AssetRepository
import app.feed.asset.FolderScope
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import process.ProcessEvent

/**
 * viewModel is lateinit, so setViewModel must run before doLoadDataAsync.
 */
class FolderDetailDataLoader : IAssetDataLoader {
    private var cursor = "0"
    private lateinit var viewModel: AssetFeedModel

    override suspend fun doLoadDataAsync(
        params: LoadParams,
        crossTabAll: Boolean
    ): PageData {
        // A refresh restarts paging from cursor "0".
        if (params is RefreshComponent) {
            cursor = "0"
        }
        // A missing folder id becomes "0" and a missing scope becomes All. allSelected counts only
        // when explicitly true.
        val folderId = viewModel.args?.folderInfo?.id ?: "0"
        val scope = viewModel.sourceFilter.value ?: FolderScope.All
        val all = viewModel.allSelected.value == true
        val response = AssetRepository.getFolderList(
            parentId = folderId,
            timestamp = cursor,
            allSelected = all,
            sourceFilter = scope
        )
        val rp = response?.data
        // The next cursor is the first folder's id in this page. An empty or failed response
        // resets it to "0".
        cursor = rp?.folders?.firstOrNull()?.id ?: "0"
        return PageData(
            success = response?.isSuccess ?: false,
            hasMore = rp?.hasMore == true,
            items = rp?.folders?.mapNotNull {
                // Folders without an asset are dropped from the page.
                it.asset?.let { asset ->
                    VideoItem(
                        id = it.id,
                        name = it.name,
                        video = asset,
                        cover = it.cover
                    )
                }
            } ?: emptyList()
        )
    }

    override fun AssetFeedModel.setViewModel() {
        viewModel = this
    }

    override fun AssetFeedModel.handleProcessEvent(event: ProcessEvent) {
        // Delegate to the shared implementation
        IAssetDataLoader.ProcessEventHandler.handleProcessEvent(this@FolderDetailDataLoader, this, event)
    }

}
