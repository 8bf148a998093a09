/*
 * Loads pages of the user's videos for the asset feed, keeping a cursor between calls. A refresh
 * resets the cursor to "0" and cancels any held job. Each load reads the selection, filter and
 * page mode from the view model given by setViewModel, which must run before the first load. Page
 * mode picks the request scene and, in the select dialog, hides items whose agent is hidden. On a
 * refresh that returns a warmable payload outside the select dialog, the creation config is
 * prepared on the main dispatcher before the page is returned.
 */
package feed.asset.contract

import app.bean.AgentInfo
import app.feed.args.FeedMode
import kotlinx.coroutines.Dispatchers
import app.creation.CreateFlow
import app.feed.asset.AssetFeedModel
import app.feed.asset.AssetRepository
import app.feed.asset.FolderScope
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import service.ServiceLocator

class VideoAssetDataLoader : IAssetDataLoader {
    private var job: Job? = null
    private var cursor = "0"
    private lateinit var viewModel: AssetFeedModel
    
    /**
     * Returns the ids, not the titles, of items that have a non-empty title. Null input gives
     * null.
     */
    fun collectNames(items: List<AgentInfo>?): List<String>? =
        items?.filter { !it.title.isNullOrEmpty() }?.map { it.id }

    override suspend fun doLoadDataAsync(
        params: LoadParams,
        crossTabAll: Boolean
    ): PageData {
        // The refresh flag is computed once because it controls both the reset below and the
        // warm-up step after the response.
        val refresh = params is RefreshComponent
        if (refresh) {
            cursor = "0"
            job?.cancel()
            job = null
        }
        
        val selectAll = viewModel.allSelected.value ?: false
        val filter = viewModel.sourceFilter.value ?: FolderScope.All
        
        // The scene is "mine" in SelectDialog mode and "create" in every other mode.
        val response = AssetRepository.getMyVideoCursor(
            cursor,
            scene = if (viewModel.pageMode.value == FeedMode.SelectDialog) "mine" else "create",
            isBookmarked = selectAll,
            filterType = filter
        )
        val data = response?.data
        data?.let { payload ->
            if (payload.warmable && refresh) {
                if (viewModel.pageMode.value != FeedMode.SelectDialog) {
                    // The load suspends until prepare returns on Main, so the page is returned
                    // only after preparation.
                    withContext(Dispatchers.Main) {
                        ServiceLocator.get(CreateFlow::class.java).createConfig().prepare()
                    }
                }
            }
        }
        
        // A null response or no items resets the cursor to "0".
        cursor = data?.items?.lastOrNull()?.id ?: "0"
        return PageData(
            success = response?.isSuccess ?: false,
            hasMore = data?.hasMore == true,
            items = data?.items?.filterNot {
                // Only in SelectDialog mode are items removed, and only those whose agentInfo is
                // hidden. Items with a null agentInfo are kept.
                viewModel.pageMode.value == FeedMode.SelectDialog && it.agentInfo?.isHidden == true
            } ?: emptyList()
        )
    }

    override fun AssetFeedModel.setViewModel() {
        viewModel = this
    }

    // Waits on the creation progress (process.ProcessEvent, not in the first commit):
    // override fun AssetFeedModel.handleProcessEvent(event: ProcessEvent) {
    //     // Delegate to the shared implementation
    //     IAssetDataLoader.ProcessEventHandler.handleProcessEvent(this@VideoAssetDataLoader, this, event)
    // }
}
