package app.feed.asset

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.analytics.Event
import app.asset.event.AssetReportEvent
import app.asset.event.AssetRetryEvent
import app.asset.event.VideoBatchDeleteEvent
import app.asset.event.VideoCancelEvent
import app.bean.VideoItem
import app.common.time.DateFormatter
import app.common.util.MainHandler
import app.common.util.update
import coroutine.AppDispatchers
import app.favorite.FavoriteStateStore
import app.feed.action.FeedEvent
import app.feed.args.FeedMode
import videofeed.FeedParams
import app.feed.binder.DateHeaderBinder
import app.feed.binder.HeaderBinder
import app.feed.binder.SettingItemBinder
import app.list.ListItem
import log.Logger
import app.refresh.empty.EmptyMessage
import app.refresh.state.ListViewModel
import app.refresh.state.LoadMoreParams
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshParams
import service.ServiceLocator
import app.setting.SettingService
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.common.util.ErrorHandler
import com.pelneren.moss.common.util.getString
import com.pelneren.moss.common.util.isNotNullOrEmpty
import com.pelneren.moss.common.util.showToast
import com.pelneren.moss.common.util.tryOrNull
import feed.asset.contract.IAssetDataLoader
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AssetFeedModel(args: FeedParams? = null) : ListViewModel(), IAssetDataLoader {

    /**
     * 按传入参数创建 [AssetFeedModel]
     */
    @Suppress("UNCHECKED_CAST")
    class ModelFactory(private val args: FeedParams?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AssetFeedModel(tryOrNull { args }) as T
        }
    }

    /**
     * Page loading, event handling and attach are all forwarded to this delegate.
     */
    private val delegate = IAssetDataLoader.factory.invoke(args)

    private val args = args

    /**
     * 是否拉起选择模式
     */
    private val selectionMode = args?.fromPage == FeedMode.SelectDialog.value

    /**
     * Pages opened as the select dialog start in selection mode.
     */
    private val selectionType = MutableLiveData(if (selectionMode) PageMode.Selection else PageMode.Normal)

    private val selectionTracker = HeaderBinder.SelectionTracker()

    /**
     * 当前页内容源限制
     */
    private val sourceFilter = MutableLiveData(args?.sourceType?.let { folderScopeOf(it) } ?: FolderScope.All)

    /**
     * Any fromPage value that is not listed falls back to Default.
     */
    private val pageMode = MutableLiveData(
        when (args?.fromPage) {
            FeedMode.FolderDetail.value -> FeedMode.FolderDetail
            FeedMode.SelectDialog.value -> FeedMode.SelectDialog
            FeedMode.CreateResult.value -> FeedMode.CreateResult
            else -> FeedMode.Default
        }
    )

    private val folderName = args?.folderInfo?.folder?.name ?: ""

    /**
     * Set once at construction from pageMode's first value. It is blank except on the folder
     * detail page.
     */
    private val folderDisplayName = when (pageMode.value) {
        FeedMode.FolderDetail -> folderName
        else -> ""
    }

    /**
     * 是否为默认页或创作结果页
     */
    private val isDefaultOrCreate = when (pageMode.value) {
        FeedMode.Default, FeedMode.CreateResult -> true
        else -> false
    }

    /**
     * 是否为文件夹详情页或创作结果页
     */
    private val showsFolderHeader = when (pageMode.value) {
        FeedMode.FolderDetail, FeedMode.CreateResult -> true
        else -> false
    }

    /**
     * 是否为文件夹详情页、默认页或创作结果页
     */
    private val showsSelectionBar = when (pageMode.value) {
        FeedMode.FolderDetail, FeedMode.Default, FeedMode.CreateResult -> true
        else -> false
    }

    /**
     * 当前加载状态
     */
    private val isLoading = MutableLiveData(false)

    /**
     * Every change to allSelected rebuilds the empty message. When it is true, the filtered title
     * is used and the subtitle is blank.
     */
    private val allSelected = MutableLiveData(false).apply {
        observeForever {
            actionBar = buildToolbar(it == true)
        }
    }

    /**
     * 选中的视频总数量
     */
    private val selectionCount = MutableLiveData("0 " + getString(R.string.asset_selected_count_unit))

    /**
     * 空页文案
     */
    override var actionBar: EmptyMessage = buildToolbar(allSelected.value == true)

    private val dismissRequest = MutableLiveData<Boolean>()

    /**
     * Runs after the properties declared above, including delegate, are initialised.
     */
    init {
        attach()
    }

    private val mediaRepository: FavoriteStateStore by lazy { createMediaRepository() }

    private fun createMediaRepository(): FavoriteStateStore {
        return FavoriteStateStore()
    }

    private fun signalDismiss(model: AssetFeedModel) {
        model.dismissRequest.value = true
    }

    override fun onStop(isFinishing: Boolean) {

    }

    fun buildToolbar(showSubTitleCancel: Boolean) = EmptyMessage(
        title = if (showSubTitleCancel) {
            getString(R.string.asset_empty_filtered_title)
        } else if (pageMode.value == FeedMode.FolderDetail) {
            getString(R.string.folder_empty_title)
        } else {
            getString(R.string.asset_empty_title)
        },
        subTitle = if (showSubTitleCancel) "" else when (pageMode.value) {
            FeedMode.SelectDialog -> ""
            FeedMode.FolderDetail -> getString(R.string.folder_empty_subtitle)
            else -> getString(R.string.asset_empty_subtitle)
        },
        rightEvent = { signalDismiss(this) }
    )

    //region eventbus

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReportEvent(event: AssetReportEvent) {
        refresh(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetryEvent(event: AssetRetryEvent) {
        refresh(false)
    }

    /**
     *  展示文夹页面当前页删除成功后，根据 [VideoBatchDeleteEvent] ,更新当前页数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoBatchDeleteEvent(event: VideoBatchDeleteEvent) {
        // Only deletions for this page's folder, with at least one id, change the list.
        if (event.folderId == args?.folderId) {
            if (event.videoIds.isNotEmpty()) {
                deleteVideos(event.videoIds)
            }
        }
    }

    /**
     *  移除被取消的视频，该日期下没有其他视频时一并移除日期头
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoCancelEvent(event: VideoCancelEvent) {
        try {
            val items = adapter.items.toMutableList()
            val target = items.firstOrNull {
                it is SettingItemBinder.DateItem && it.video.value?.videoInfo?.id == event.id
            } as? SettingItemBinder.DateItem
            if (target != null) {
                // 同日期下仍有其他视频时不移除日期头
                var header: DateHeaderBinder.Item? = null
                // Headers come before their videos, so this keeps the header only when no other
                // video of the same date follows it. The header is removed only if the target was
                // the last video of that date.
                for (item in items) {
                    if (item is DateHeaderBinder.Item && item.date == target.date) {
                        header = item
                    } else if (item is SettingItemBinder.DateItem && item != target && item.date == target.date) {
                        header = null
                    }
                }
                if (header != null) {
                    removeItems(listOf(header, target))
                } else {
                    removeItem(target)
                }
            }
        } catch (e: Exception) {
            // A failure here is logged and replaced by a forced full refresh.
            Logger.e("AssetFeedModel") { "Error in onVideoCancelEvent: ${e.message}" }
            refresh(true)
        }
    }

    //endregion

    //region data

    override fun isEventBusActive(): Boolean {
        return true
    }

    override fun enableRefresh(): Boolean {
        return true
    }

    override suspend fun loadPage(params: LoadParams, refresh: Boolean): PageData {
        return delegate.loadPage(params, refresh)
    }

    override suspend fun loadData(params: LoadParams, refresh: Boolean, extras: Bundle?): PageData {
        return loadPage(params, refresh)
    }

    override fun AssetFeedModel.handleEvent(event: FeedEvent) {
        with(delegate) { this@handleEvent.handleEvent(event) }
    }

    override fun AssetFeedModel.attach() {
        with(delegate) { this@attach.attach() }
    }

    /**
     * Runs on the IO dispatcher, so selection flags on the new items are set with postValue.
     */
    override suspend fun handleListData(data: PageData, params: LoadParams): List<ListItem> =
        withContext(AppDispatchers.get().io()) {
            // 加载更多时，列表末尾的日期头已选中，则新加载的同日期视频也选中
            val selectedDate = if (params is LoadMoreParams) {
                // Only the last header matters, because the next page is appended right after it.
                val lastHeader = adapter.items.lastOrNull { it is DateHeaderBinder.Item } as? DateHeaderBinder.Item
                if (lastHeader != null && lastHeader.selected.value == true) lastHeader.date else null
            } else {
                null
            }
            val videoItems = data.list.mapNotNull { item ->
                if (item is VideoItem) {
                    SettingItemBinder.DateItem(
                        item,
                        if (item.createTime > 0L) DateFormatter.format(item.createTime) else "",
                        getSelectionType()
                    ).also {
                        if (selectedDate.isNotNullOrEmpty() && it.date == selectedDate) {
                            it.selected.postValue(true)
                        }
                    }
                } else {
                    null
                }
            }
            // 按日期分组，每组前插入日期头
            val result = ArrayList<ListItem>()
            // groupBy keeps the order in which each date first appears. Videos of one date that
            // are not next to each other are merged into a single group.
            videoItems.groupBy { it.date }.forEach { (date, group) ->
                if (date.isNotEmpty()) {
                    result.add(DateHeaderBinder.Item(date, getSelectionType()))
                }
                result.addAll(group)
            }
            if (params is RefreshParams) {
                val config = ServiceLocator.get(SettingService::class.java).userConfig.value
                if (config?.assetNoticeEnabled == true && result.isNotEmpty()) {
                    // Index 0 puts the tracker above the first date header. It is added only on
                    // refresh, only when the notice setting is on, and only when there is
                    // something to show.
                    result.add(0, getSelectionTracker())
                } else {
                    result.remove(getSelectionTracker())
                }
            } else {
                // 首个日期头已在列表中时不再重复添加
                val firstHeader = result.firstOrNull() as? DateHeaderBinder.Item
                // For example, if page one ends with videos of a date and page two starts with
                // that same date, the new header is dropped and the videos join the existing
                // group.
                if (firstHeader != null &&
                    adapter.items.any { it is DateHeaderBinder.Item && it.date == firstHeader.date }
                ) {
                    result.remove(firstHeader)
                }
            }
            result
        }

    /**
     * 被选中的视频
     */
    fun getSelectedItems(): List<SettingItemBinder.DateItem> =
        adapter.items.filterIsInstance<SettingItemBinder.DateItem>().filter { it.selected.value == true }

    /**
     * 被选中的视频和日期头
     */
    private fun getCheckedItems() = adapter.items.filter {
        (it is SettingItemBinder.DateItem && it.selected.value == true) ||
            (it is DateHeaderBinder.Item && it.selected.value == true)
    }

    fun getSelectedVideoIds(): List<String> {
        return getSelectedItems().mapNotNull { it.video.value?.videoInfo?.id }
    }

    fun getSelectionCount() = selectionCount

    fun updateSelectionCount() {
        // For example, three selected videos give "3 " followed by the unit string.
        val items = getSelectedItems()
        (items.size.toString().plus(" ").plus(getString(R.string.asset_selected_count_unit)))
            .also {
                selectionCount.update(it)
            }
    }

    fun deleteVideos(videoIDs: List<String>) {
        if (videoIDs.isEmpty()) return
        // The adapter is read and changed inside this posted block, on the main handler, instead
        // of on the caller's thread.
        MainHandler.post {
            deleteVideosWork(this, videoIDs)
        }
    }

    private fun deleteVideosWork(model: AssetFeedModel, videoIDs: List<String>) {
        try {
            // Copied to a mutable list so the empty header can be appended to the removal set.
            val items = model.adapter.items.toMutableList()
            val deleted = items.filter {
                it is SettingItemBinder.DateItem && videoIDs.contains(it.video.value?.videoInfo?.id)
            }.toMutableList()
            // 删除多个时直接刷新，仅删除一个时连同空的日期头一起移除
            if (deleted.size > 1) {
                model.refresh(true)
            } else if (deleted.size == 1) {
                val target = deleted.first() as? SettingItemBinder.DateItem
                var header: DateHeaderBinder.Item? = null
                // Uses the same scan as the cancel handler. A header with the target's date stays
                // marked for removal only if no other video of that date comes after it.
                for (item in items) {
                    if (item is DateHeaderBinder.Item && item.date == target?.date) {
                        header = item
                    } else if (item != target && item is SettingItemBinder.DateItem && item.date == target?.date) {
                        header = null
                    }
                }
                if (header != null) {
                    deleted.add(header)
                }
                model.removeItems(deleted)
            }
        } catch (e: Exception) {
            // Any failure while editing the list falls back to a forced full refresh.
            Logger.e("AssetFeedModel") { "Error in deleteVideos: ${e.message}" }
            model.refresh(true)
        }
    }

    /**
     * The select dialog never shows the loading state.
     */
    override fun shouldShowLoading(): Boolean {
        return pageMode.value != FeedMode.SelectDialog
    }

    override fun refreshFeed(force: Boolean, keepAlive: Boolean) {
        refresh(true, keepAlive)
    }

    override fun canLoadMore(): Boolean {
        return hasMoreData()
    }

    //endregion

    fun getLoadingState2() = isLoading

    fun getDismissRequest() = dismissRequest

    fun getPageMode() = pageMode

    /**
     *  当前页内容源，详见[FolderScope]
     */
    fun getSelectFolderType() = sourceFilter

    fun getFolderName() = folderName

    fun getAllSelected() = allSelected

    fun isSelectionMode() = selectionMode

    fun getSelectionType() = selectionType

    fun getArgs() = args

    fun getSelectionTracker() = selectionTracker

    fun isShowsFolderHeader() = showsFolderHeader

    fun isShowsSelectionBar() = showsSelectionBar

    fun isDefaultOrCreate() = isDefaultOrCreate

    /**
     *  [folderDisplayName] - 文件夹详情页下为文件夹名，否则为空
     */
    fun getFolderTitle() = folderDisplayName

    fun batchDelete(
        fragment: Fragment,
        onSuccess: () -> Unit
    ) {
        // Ids are captured before the request. The same list is sent in the analytics event.
        val ids = getSelectedVideoIds()
        // post request
        viewModelScope.launch() {
            val response = AssetRepository.postBatchDelete(ids)
            if (response?.isSuccess() == true) {
                // Removes checked headers as well as checked videos.
                removeItems(getCheckedItems())

                Event("selection_delete_confirm", mapOf("video_id_list" to ids.joinToString(",")))
                    .track(fragment)

                showToast(R.string.asset_delete_success)

                onSuccess()
            } else {
                response?.let { ErrorHandler.handle(response) }
            }
        }
    }

    fun batchFavorite(
        fragment: AssetFeedFragment,
        onSuccess: () -> Unit
    ) {
        val items = getSelectedItems()
        // isAll is true unless every selected item is already a favorite. An empty selection gives
        // false, because all() on an empty list is true.
        val isAll = !items.all { it.favoriteState.value?.isFavorite == true }

        // When everything is selected, the checked rows are removed before the request runs,
        // whatever its result.
        if (allSelected.value == true) {
            removeItems(getCheckedItems())
        }

        mediaRepository.register(fragment, items.map { it.id })

        // onSuccess is called on the IO dispatcher, not on the main thread.
        viewModelScope.launch(AppDispatchers.get().io()) {
            val favoriteResult = if (isAll) {
                mediaRepository.fetchFavorite(
                    fragment,
                    fragment
                ).await()
            } else {
                mediaRepository.fetchFavoriteList(
                    fragment,
                    fragment
                ).await()
            }
            if (favoriteResult.isSuccess) {
                onSuccess()
            }
        }
    }

    fun batchRemoveFromFolder(onSuccess: () -> Unit) {
        val items = getSelectedItems()
        // The request uses assetId, not the videoInfo id.
        val videoIDs = items.mapNotNull { it.video.value?.assetId }
        viewModelScope.launch {
            val response = AssetRepository.deleteFolder(videoIDs)
            if (response?.isSuccess() == true) {
                removeItems(getCheckedItems())
                EventBus.getDefault().post(
                    VideoBatchDeleteEvent(
                        getArgs()?.folderId ?: "",
                        getSelectedVideoIds()
                    )
                )
                showToast(R.string.asset_remove_from_folder_success)
                onSuccess()
            } else {
                ErrorHandler.handle(response)
            }

        }
    }
}
