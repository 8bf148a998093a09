/*
 * Turns pages of video records from a loader delegate into list rows grouped under creation-date
 * headers, and keeps that list, its selection state and its empty-state text in step with events
 * and batch actions. Loading goes through loadPageData, which forwards to the delegate, and then
 * fetchPage, which builds the rows on the IO dispatcher and posts header changes back to the main
 * thread. Selection lives in each row's selected LiveData, and the getters read selected videos
 * and checked rows from the adapter's current items. Removals from EventBus events, single deletes
 * and batch requests edit the adapter in place, and fall back to a full refresh on failure or when
 * more than one video goes.
 */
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
import coroutine.AppDispatchers
import app.favorite.FavoriteStateStore
import app.feed.args.FeedMode
import videofeed.FeedParams
import app.feed.binder.AssetItemBinder
import app.feed.binder.AssetUpgradeTipTypeBinder
import app.feed.binder.SettingItemBinder
import list.ListItem
import log.Logger
import app.paging.EmptyState
import app.refresh.state.ListViewModel
import app.refresh.state.LoadMoreState
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import service.ServiceLocator
import app.settings.AppSettingService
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
import network.result.isSuccess
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The optional constructor parameters fix the mode flags once, at construction; later changes to
 * pageMode do not update folderDisplayName or the show flags, although buildToolbar reads pageMode
 * on every call.
 */
class AssetFeedModel(args: FeedParams? = null) : ListViewModel(), IAssetDataLoader {

    /**
     * 按传入参数创建 [AssetFeedModel]
     */
    @Suppress("UNCHECKED_CAST")
    class ModelFactory(private val args: FeedParams?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast assumes the requested class is AssetFeedModel, so this factory
            // must only be used to obtain that model.
            return AssetFeedModel(tryOrNull { args }) as T
        }
    }

    /**
     * Built from the same args before the init block runs, so setViewModel, doLoadDataAsync and
     * loadPageData can forward to it; declaring it below the init block would leave it null when
     * setViewModel is called.
     */
    private val delegate = IAssetDataLoader.create(args)

    val args = args

    /**
     * 是否拉起选择模式
     */
    private val selectionMode = args?.feedType == FeedMode.SelectDialog.value

    /**
     * This one LiveData instance is handed to every row built in fetchPage, so all rows share a
     * single source for the page's mode.
     */
    val selectionType = MutableLiveData(if (selectionMode) PageMode.Selection else PageMode.Normal)

    /**
     * A single instance for the model's lifetime, so the addHeader and removeHeader calls in
     * fetchPage always act on the same header object.
     */
    private val selectionTracker = AssetUpgradeTipTypeBinder.AssetUpgradeTipItem()

    /**
     * 当前页内容源限制
     */
    val sourceFilter = MutableLiveData(args?.filterType?.let { code -> FolderScope.values().firstOrNull { it.code == code } } ?: FolderScope.All)

    /**
     * Maps the raw feedType value onto a FeedMode; null args or an unrecognised value give
     * Default, and the SelectDialog value gives SelectDialog.
     */
    val pageMode = MutableLiveData(
        when (args?.feedType) {
            FeedMode.FolderDetail.value -> FeedMode.FolderDetail
            FeedMode.SelectDialog.value -> FeedMode.SelectDialog
            FeedMode.CreateResult.value -> FeedMode.CreateResult
            else -> FeedMode.Default
        }
    )

    /**
     * Empty when args, folderInfo or dirInfo is missing.
     */
    private val folderName = args?.folderInfo?.dirInfo?.dirNameValue ?: ""

    /**
     * Reads pageMode.value during construction, which works only because pageMode is declared
     * above; Kotlin initialises properties in declaration order, so moving this above pageMode
     * would see a null value and fall into the else branch. The same holds for the two flags
     * below.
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
     * observeForever has no lifecycle owner, so the observer stays attached for as long as this
     * LiveData exists; each change rebuilds emptyConfig, and true gives the filtered title with a
     * blank subtitle and button.
     */
    val allSelected = MutableLiveData(false).apply {
        observeForever {
            emptyConfig = buildToolbar(it == true)
        }
    }

    /**
     * 选中的视频总数量
     */
    private val selectionCount = MutableLiveData("0 " + getString(R.string.asset_selected_count_unit))

    /**
     * 空页文案
     */
    override var emptyConfig: EmptyState = buildToolbar(allSelected.value == true)

    /**
     * Set to true by the empty-state button through signalDismiss; nothing here resets it.
     */
    val dismissRequest = MutableLiveData<Boolean>()

    /**
     * Runs after the delegate and every property declared above are set, because the delegate's
     * setViewModel receives this model.
     */
    init {
        setViewModel()
    }

    /**
     * Created only on the first batchFavorite call.
     */
    private val mediaRepository: FavoriteStateStore by lazy { createMediaRepository() }

    private fun createMediaRepository(): FavoriteStateStore {
        return FavoriteStateStore()
    }

    private fun signalDismiss(model: AssetFeedModel) {
        model.dismissRequest.value = true
    }

    fun onStop(isFinishing: Boolean) {

    }

    /**
     * Text is chosen per call from the flag and the current pageMode. Example: flag false in
     * FolderDetail gives the folder title, subtitle and action; flag false in SelectDialog gives
     * the general title with an empty subtitle and button; flag true blanks subtitle and button in
     * any mode.
     */
    fun buildToolbar(showSubTitleCancel: Boolean) = EmptyState(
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
        btnText = when {
            pageMode.value == FeedMode.SelectDialog || showSubTitleCancel -> ""
            pageMode.value == FeedMode.FolderDetail -> getString(R.string.folder_empty_action)
            else -> getString(R.string.asset_empty_action)
        },
        onClick = { signalDismiss(this) }
    )

    //region eventbus

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReportEvent(event: AssetReportEvent) {
        // Reloads the list without the loading indicator.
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
        // Acts only when the event's folderId equals this page's folderName; when this model
        // receives the event it posted itself in batchRemoveFromFolder, those rows are already
        // gone and deleteVideosWork finds nothing to remove.
        if (event.folderId == args?.folderName) {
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
                it is AssetItemBinder.AssetItem && it.video.value?.id == event.id
            } as? AssetItemBinder.AssetItem
            if (target != null) {
                // 同日期下仍有其他视频时不移除日期头
                var header: SettingItemBinder.DateItem? = null
                // The scan assumes each date's videos follow its header, as fetchPage builds them:
                // a matching header is remembered and any later video of the same date other than
                // the target clears it. Example: with header A, v1, v2, cancelling v1 keeps header
                // A; with header A, v1 alone, both are removed.
                for (item in items) {
                    if (item is SettingItemBinder.DateItem && item.dateStr == target.date) {
                        header = item
                    } else if (item is AssetItemBinder.AssetItem && item != target && item.date == target.date) {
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
            // Any failure while editing the list falls back to a full reload with the loading
            // indicator.
            Logger.e("AssetFeedModel") { "Error in onVideoCancelEvent: ${e.message}" }
            refresh(true)
        }
    }

    //endregion

    //region data

    override val isEventBusActive: Boolean = true

    fun enableRefresh(): Boolean {
        return true
    }

    override suspend fun doLoadDataAsync(params: LoadParams, crossTabAll: Boolean): PageData? {
        return delegate.doLoadDataAsync(params, crossTabAll)
    }

    override suspend fun loadPageData(params: LoadParams, refresh: Boolean, extras: Bundle?): PageData {
        // The refresh flag is passed as the delegate's crossTabAll argument, and a null page
        // becomes an empty PageData so callers never receive null.
        return doLoadDataAsync(params, refresh) ?: PageData()
    }

    // Waits on the creation progress (process.ProcessEvent, not in the first commit):
    // override fun AssetFeedModel.handleEvent(event: FeedEvent) {
    //     with(delegate) { this@handleEvent.handleEvent(event) }
    // }

    override fun AssetFeedModel.setViewModel() {
        // Calls the delegate's member extension with this model as receiver, letting the delegate
        // configure this model.
        with(delegate) { this@setViewModel.setViewModel() }
    }

    /**
     * Runs on the IO dispatcher, which is why the code below uses postValue and MainHandler.post
     * for LiveData writes and header changes; setValue off the main thread would throw.
     */
    override suspend fun fetchPage(data: PageData, params: LoadParams): List<ListItem> =
        withContext(AppDispatchers.get().io()) {
            // 加载更多时，列表末尾的日期头已选中，则新加载的同日期视频也选中
            val selectedDate = if (params is LoadMoreState) {
                // Only the last date header counts, since it is the group a new page may continue.
                val lastHeader = adapter.items.lastOrNull { it is SettingItemBinder.DateItem } as? SettingItemBinder.DateItem
                if (lastHeader != null && lastHeader.selected.value == true) lastHeader.dateStr else null
            } else {
                null
            }
            // Entries that are not VideoItem are dropped; a createTime of zero or below gives an
            // empty date, and such videos get no header.
            val videoItems = data.items.mapNotNull { item ->
                if (item is VideoItem) {
                    AssetItemBinder.AssetItem(
                        item,
                        if (item.createTime > 0L) DateFormatter.format(item.createTime) else "",
                        selectionType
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
            // groupBy keeps the order in which each date first appears and gathers all videos of
            // that date into one group, even when the page interleaves them. Example: dates A, B,
            // A give header A, v1, v3, header B, v2.
            videoItems.groupBy { it.date }.forEach { (date, group) ->
                if (date.isNotEmpty()) {
                    result.add(SettingItemBinder.DateItem(date, selectionType))
                }
                result.addAll(group)
            }
            // Only a refresh shows or hides the tracker header; load-more pages leave it as it is.
            if (params is RefreshComponent) {
                if (ServiceLocator.get(AppSettingService::class.java).setting.assetNoticeEnabled() && result.isNotEmpty()) {
                    // As a list header the tracker sits above the first date header (the adapter
                    // keeps headers apart from the page's items). It is added only on refresh,
                    // only when the notice setting is on, and only when there is something to show.
                    MainHandler.post { addHeader(getSelectionTracker()) }
                } else {
                    MainHandler.post { removeHeader(getSelectionTracker()) }
                }
            } else {
                // 首个日期头已在列表中时不再重复添加
                val firstHeader = result.firstOrNull() as? SettingItemBinder.DateItem
                // firstHeader is null when the first group has an empty date, so a page starting
                // with undated videos keeps all its rows. Example: page one ends with date A and
                // page two begins with A; the new header A is dropped and its videos follow the
                // existing ones.
                if (firstHeader != null &&
                    adapter.items.any { it is SettingItemBinder.DateItem && it.dateStr == firstHeader.dateStr }
                ) {
                    result.remove(firstHeader)
                }
            }
            result
        }

    /**
     * 被选中的视频
     */
    fun getSelectedItems(): List<AssetItemBinder.AssetItem> =
        adapter.items.filterIsInstance<AssetItemBinder.AssetItem>().filter { it.selected.value == true }

    /**
     * 被选中的视频和日期头
     */
    private fun getCheckedItems() = adapter.items.filter {
        (it is AssetItemBinder.AssetItem && it.selected.value == true) ||
            (it is SettingItemBinder.DateItem && it.selected.value == true)
    }

    /**
     * Rows whose video value is null are skipped, so this list can be shorter than
     * getSelectedItems.
     */
    fun getSelectedVideoIds(): List<String> {
        return getSelectedItems().mapNotNull { it.video.value?.id }
    }

    fun getSelectionCount() = selectionCount

    /**
     * Not triggered by selection changes; callers must invoke it after toggling rows, on the main
     * thread since it sets value directly. Example: three selected rows give "3 " followed by the
     * unit string.
     */
    fun updateSelectionCount() {
        val items = getSelectedItems()
        (items.size.toString().plus(" ").plus(getString(R.string.asset_selected_count_unit)))
            .also {
                selectionCount.value = it
            }
    }

    fun deleteVideos(videoIDs: List<String>) {
        if (videoIDs.isEmpty()) return
        // Posting moves the work to the main thread, so this can be called from any thread; the
        // adapter items are read only when the posted block runs.
        MainHandler.post {
            deleteVideosWork(this, videoIDs)
        }
    }

    private fun deleteVideosWork(model: AssetFeedModel, videoIDs: List<String>) {
        try {
            val items = model.adapter.items.toMutableList()
            val deleted = items.filter {
                it is AssetItemBinder.AssetItem && videoIDs.contains(it.video.value?.id)
            }.toMutableList()
            // 删除多个时直接刷新，仅删除一个时连同空的日期头一起移除
            if (deleted.size > 1) {
                model.refresh(true)
            } else if (deleted.size == 1) {
                val target = deleted.first() as? AssetItemBinder.AssetItem
                var header: SettingItemBinder.DateItem? = null
                for (item in items) {
                    if (item is SettingItemBinder.DateItem && item.dateStr == target?.date) {
                        header = item
                    } else if (item != target && item is AssetItemBinder.AssetItem && item.date == target?.date) {
                        header = null
                    }
                }
                if (header != null) {
                    deleted.add(header)
                }
                // Removes the video together with its header when that header has no other video
                // left.
                model.removeItems(deleted)
            }
        } catch (e: Exception) {
            Logger.e("AssetFeedModel") { "Error in deleteVideos: ${e.message}" }
            model.refresh(true)
        }
    }

    fun shouldShowLoading(): Boolean {
        // The selection dialog never shows the loading indicator.
        return pageMode.value != FeedMode.SelectDialog
    }

    fun refresh(showLoading: Boolean, keepAlive: Boolean = false) {
        refreshData(showLoading)
    }

    override var canLoadMore: Boolean = true

    fun hasMoreData(): Boolean {
        // A null value counts as no more data.
        return loadMoreEnabled.value == true
    }

    //endregion

    fun getLoadingState2() = isLoading



    /**
     *  当前页内容源，详见[FolderScope]
     */
    fun getSelectFolderType() = sourceFilter.value

    fun getFolderName() = folderName


    fun isSelectionMode() = selectionMode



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
        // The ids are captured before the request; on success the rows removed are whatever is
        // checked at that moment, video rows and selected date headers alike.
        val ids = getSelectedVideoIds()
        // post request
        viewModelScope.launch() {
            // viewModelScope uses the main dispatcher, so the list edits, toast and onSuccess
            // below run on the main thread.
            val response = AssetRepository.postBatchDelete(ids)
            if (response?.isSuccess() == true) {
                removeItems(getCheckedItems())

                Event("selection_delete_confirm", mapOf("video_id_list" to ids.joinToString(",")))
                    .trackFragment(fragment)

                showToast(R.string.asset_delete_success)

                onSuccess()
            } else {
                // A null response skips both removal and error handling.
                response?.let { ErrorHandler.handle(response) }
            }
        }
    }

    fun batchFavorite(
        fragment: AssetFeedFragment,
        onSuccess: () -> Unit
    ) {
        val items = getSelectedItems()
        // True when at least one selected item is not a favorite, which takes the
        // fetchFavoriteList path; when every selected item is already a favorite,
        // refreshFavoriteList is used. Example: two selected, one favorite gives true; an empty
        // selection gives false, since all on an empty list is true.
        val isAll = !items.all { it.favoriteState.value?.state?.isFavorite == true }

        // With everything selected, the checked rows are removed before the request starts,
        // whatever its outcome.
        if (allSelected.value == true) {
            removeItems(getCheckedItems())
        }

        mediaRepository.observeAll(fragment, items.map { it.favoriteState })

        // The parent fragment must be an AssetContainerFragment or the casts throw; onSuccess is
        // called here on the IO dispatcher, not on the main thread.
        viewModelScope.launch(AppDispatchers.get().io()) {
            val favoriteResult = if (isAll) {
                mediaRepository.fetchFavoriteList(
                    fragment.requireParentFragment() as AssetContainerFragment,
                    fragment.requireParentFragment() as AssetContainerFragment
                ).await()
            } else {
                mediaRepository.refreshFavoriteList(
                    fragment.requireParentFragment() as AssetContainerFragment,
                    fragment.requireParentFragment() as AssetContainerFragment
                ).await()
            }
            if (favoriteResult.isSuccess) {
                onSuccess()
            }
        }
    }

    fun batchRemoveFromFolder(onSuccess: () -> Unit) {
        val items = getSelectedItems()
        // The request sends assetId values, while the event below carries the id values from
        // getSelectedVideoIds, read after success.
        val videoIDs = items.mapNotNull { it.video.value?.assetId }
        viewModelScope.launch {
            val response = AssetRepository.deleteFolder(videoIDs)
            if (response?.isSuccess() == true) {
                val removedIds = getSelectedVideoIds()
                removeItems(getCheckedItems())
                // Subscribers showing the same folder use this event to drop the same rows;
                // missing args send an empty folder name.
                EventBus.getDefault().post(
                    VideoBatchDeleteEvent(
                        args?.folderName ?: "",
                        removedIds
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
