package feed.asset.contract

import app.feed.asset.AssetFeedModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import videofeed.FeedParams

interface IAssetDataLoader {

    suspend fun doLoadDataAsync(
        params: LoadParams,
        crossTabAll: Boolean
    ): PageData?
    // Waits on the creation progress (process.ProcessEvent, not in the first commit):
    // fun AssetFeedModel.handleProcessEvent(event: ProcessEvent)
    fun AssetFeedModel.setViewModel()

    companion object Factory {
        // Only args carrying a folderInfo get FolderDetailDataLoader. Null args or args without a
        // folder fall back to VideoAssetDataLoader.
        fun create(args: FeedParams? = null): IAssetDataLoader {
            return when {
                args?.folderInfo != null -> FolderDetailDataLoader()
                else -> VideoAssetDataLoader()
            }
        }
    }

    // Waits on the creation progress (process.ProcessEvent, FeedBinder, not in the first commit):
    // /**
    //  * Shared implementation for handling process events.
    //  * Loaders delegate to this instead of duplicating the logic.
    //  */
    // object ProcessEventHandler {
    //     fun handleProcessEvent(loader: IAssetDataLoader, viewModel: AssetFeedModel, event: ProcessEvent) {
    //         // Failed events and events without data are ignored, so the items stay untouched.
    //         if (!event.isSuccess) return
    //         val data = event.data ?: return
    //
    //         try {
    //             var featureVideos: MutableList<AgentInfo>
    //             // Batch events use every batch's assets plus only the selectable folder-page
    //             // agents. Other events use all folder-page agents.
    //             if (data.isBatch) {
    //                 featureVideos = data.batches.flatMap { it.assetList }.toMutableList()
    //                 featureVideos.addAll(data.folderPage?.agents?.filter { it.isSelectable } ?: emptyList())
    //             } else {
    //                 featureVideos = data.folderPage?.agents?.toMutableList() ?: mutableListOf()
    //             }
    //             // Iterates over a copy of the delegate's items, so changes to that list don't
    //             // affect the loop.
    //             val items = viewModel.delegate.items.toList()
    //
    //             items.forEach { item ->
    //                 if (item is FeedBinder.VideoBinder && item.state.value == FeedBinder.State.Creating) {
    //                     // Only binders still in Creating are updated. The first candidate with the
    //                     // same videoId wins.
    //                     val old =
    //                         featureVideos.firstOrNull { it.videoId == item.itemData.value?.video?.videoId }
    //                     old?.let {
    //                         Logger.debug("VideoAssetLoader") { "update progress itemId: ${item.itemData.value?.id}, videoId: ${it.videoId}" }
    //                         // Mutates the existing item data in place rather than replacing it.
    //                         item.itemData.value?.video = it
    //                         item.itemData.postCurrentValue()
    //                     }
    //                 }
    //             }
    //
    //             if (!data.isBatch) {
    //                 viewModel.run {
    //                     // For non-batch events, any binder still in Creating after the updates
    //                     // above causes a load error.
    //                     if (items.any { it is FeedBinder.VideoBinder && it.state.value == FeedBinder.State.Creating }) {
    //                         postLoadError(true)
    //                     }
    //                 }
    //             }
    //         } catch (e: Exception) {
    //             Logger.error("IAssetDataLoader") { "Error in handleProcessEvent: ${e.message}" }
    //             // Any failure while matching is logged and surfaced as a load error instead of
    //             // reaching the caller.
    //             viewModel.postLoadError(true)
    //         }
    //     }
    // }
}
