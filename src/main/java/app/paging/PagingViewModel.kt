/*
 * Drives paged list loading for a view model. Refresh, load-more (next page) and load-before
 * (previous page) requests each put a LoadParams value into loadState. loadData then runs the
 * abstract loadPageData and fetchPage on the IO dispatcher, drops duplicate ids, and on the main
 * thread hands the items to replaceList, appendList or insertListBefore. onLoadFinish turns the
 * outcome into a success or failed load state and, for refreshes, into the empty, content or error
 * UI state, then calls the onLoadResult hook. Each page's hasPrevious and hasNext set
 * loadBeforeEnabled and loadMoreEnabled, which decide whether later loadBefore and loadMore
 * requests run.
 */
package app.paging

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.common.util.setValueSafe
import app.refresh.state.FirstRefreshFailedState
import app.refresh.state.FirstRefreshSuccessState
import app.refresh.state.IdleLoadState
import app.refresh.state.LoadBeforeFailedState
import app.refresh.state.LoadBeforeState
import app.refresh.state.LoadBeforeSuccessState
import app.refresh.state.LoadMoreFailedState
import app.refresh.state.LoadMoreState
import app.refresh.state.LoadMoreSuccessState
import app.refresh.state.LoadParams
import app.refresh.state.LoadState
import app.refresh.state.NormalRefreshFailedState
import app.refresh.state.NormalRefreshSuccessState
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import app.refresh.state.RefreshDisabledState
import app.refresh.state.RefreshEnabledState
import list.ListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import list.binder.TextItemBinder
import log.Logger

abstract class PagingViewModel : StateViewModel() {

    /**
     * These two flags are checked only by loadMoreCallback and loadBeforeCallback; calling
     * loadMore or loadBefore directly ignores them.
     */
    open var canLoadMore = false
    open var canLoadBefore = false

    /**
     * Holds the coroutine of the latest loadData call; refreshData cancels it while a load is in
     * progress.
     */
    var loadJob: Job? = null
    /**
     * When true and a page reports no next page, loadMoreFooter is added after a refresh or a
     * load-more.
     */
    open var pendingRefresh: Boolean = false

    val loadState = MutableLiveData<LoadState>(IdleLoadState.instance)

    /**
     * True while loadState holds a request type set by loadBefore, loadMore or refreshData, until
     * onLoadFinish replaces it with a result state.
     */
    private val isLoading: Boolean
        get() = loadState.value is LoadParams

    /**
     * Both flags start false, so loadMore and loadBefore only report a failed finish until a
     * loaded page posts its hasNext or hasPrevious.
     */
    open var loadBeforeEnabled = MutableLiveData(false)
    open var loadMoreEnabled = MutableLiveData(false)

    open val emptyViewEnabled: Boolean = true

    open fun loadBefore() {
        // Skipping here keeps two page requests from overlapping.
        if (isLoading) {
            return
        }
        // takeIf lets only true through. The run branch gets both false and null, but reports a
        // finish only for false; with null pageData that finish sets LoadBeforeFailedState.
        loadBeforeEnabled.value?.takeIf { it }?.apply {
            val loadType = LoadBeforeState.instance
            loadState.value = loadType
            loadData(loadType, false)
        } ?: run {
            if (loadBeforeEnabled.value == false) {
                viewModelScope.launch {
                    onLoadFinish(LoadBeforeState.instance, null)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun loadData(
        loadType: LoadParams, isAdvancedLoadBefore: Boolean = false, extra: Bundle? = null
    ) {
        Logger.logd(TAG, makeMessage = { "loading:$loadType" })
        // The loading placeholder is posted only for a first load and only when
        // showLoadingPlaceholder is set.
        if (loadType.isFirstLoad() && showLoadingPlaceholder) {
            state.postValue(loadingState)
        }
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                Logger.logd(TAG, makeMessage = { "loadDataAsync" })
                val pageData = loadPageData(loadType, isAdvancedLoadBefore, extra)
                Logger.logd(TAG, makeMessage = { "loadDataAsyncFinish" })
                // A refresh sets both directions from the page whether or not it succeeded; a
                // successful load-before or load-more then updates only its own direction.
                if (loadType.isRefresh()) {
                    loadBeforeEnabled.postValue(pageData.hasPrevious())
                    loadMoreEnabled.postValue(pageData.hasNext())
                }
                if (pageData.isSuccessful()) {
                    if (loadType.isLoadBefore()) {
                        loadBeforeEnabled.postValue(pageData.hasPrevious())
                    }
                    if (loadType.isLoadMore()) {
                        loadMoreEnabled.postValue(pageData.hasNext())
                    }
                }
                // Duplicate ids within this page are dropped, keeping the first, so ids 1,2,2,3
                // become 1,2,3.
                var list = fetchPage(pageData, loadType).distinctBy { it.id }
                Logger.logd(TAG, makeMessage = { "handleListData" })
                withContext(Dispatchers.Main) {
                    if (loadType.isRefresh()) {
                        // An empty refresh result replaces the list only for RefreshEnabledState;
                        // for other refresh types the current items stay.
                        list.takeIf { it.isNotEmpty() || loadType is RefreshEnabledState }
                            ?.apply {
                                Logger.logd(TAG, makeMessage = { "refreshContainer" })
                                val lis = toMutableList()
                                // The footer needs no next page, pendingRefresh set and at least
                                // one item, so an empty list never shows only the footer.
                                if (!pageData.hasNext() && pendingRefresh && lis.isNotEmpty()) {
                                    lis.add(loadMoreFooter)
                                }
                                replaceList(lis)
                            }
                    } else {
                        // New items are checked against the current list, so an append or insert
                        // does not repeat items already shown.
                        list = distinctNewItems(list)
                        if (loadType.isLoadMore()) {
                            Logger.logd(TAG, makeMessage = { "appendLoadMoreDistinctData:${list.size}" })
                            val lis = list.toMutableList()
                            // The footer is added unless the fetched batch already contains it.
                            if (!pageData.hasNext() && pendingRefresh && !lis.contains(loadMoreFooter)) {
                                lis.add(loadMoreFooter)
                            }
                            appendList(lis)
                        } else {
                            Logger.logd(TAG, makeMessage = { "insertLoadBeforeDistinctData:${list.size}" })
                            insertListBefore(list)
                        }
                    }

                    // For refreshes this passes the fetched list even when it was not applied; for
                    // the other types it passes the deduplicated list.
                    onLoadFinish(loadType, pageData, list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.loge(TAG, makeMessage = { "加载数据失败：${Log.getStackTraceString(e)}" })
                onLoadFinish(loadType)
            } finally {
                // An older cancelled job must not clear a newer job started by refreshData, so
                // only the job still stored in loadJob resets it.
                if (loadJob === coroutineContext[Job]) {
                    loadJob = null
                }
            }
        }
    }

    open fun loadMore() {
        if (isLoading) {
            return
        }
        // Unlike loadBefore, a null flag also reports a failed load-more finish here.
        loadMoreEnabled.value?.takeIf { it }?.apply {
            val loadType = LoadMoreState.instance
            loadState.value = loadType
            loadData(loadType, false)
        } ?: run {
            viewModelScope.launch {
                onLoadFinish(LoadMoreState.instance, null)
            }
        }
    }

    /**
     * Runs on the main dispatcher, at once if already there. A null pageData makes
     * isLoadSuccessful false, so callers that pass no page always record a failure.
     */
    protected suspend fun onLoadFinish(
        loadType: LoadParams, pageData: PageData? = null, list: List<ListItem> = mutableListOf()
    ) {
        withContext(Dispatchers.Main.immediate) {
            Logger.logd(TAG, makeMessage = { "onLoadFinish" })
            val isLoadSuccessful = pageData?.isSuccessful() ?: false
            when (loadType) {
                is RefreshComponent -> when (loadType) {
                    is RefreshEnabledState -> {
                        // A successful first refresh shows the empty or content state; on failure
                        // errorView is shown, and its retry calls refreshData(true).
                        if (isLoadSuccessful) {
                            loading.postValue(true)
                            if (list.isEmpty()) {
                                state.postValue(emptyConfig)
                            } else {
                                state.postValue(ContentState())
                            }
                            loadState.value = FirstRefreshSuccessState.instance
                        } else {
                            loadState.value = FirstRefreshFailedState.instance
                            state.postValue(errorView)
                        }
                    }

                    else -> {
                        if (isLoadSuccessful) {
                            loadState.value = NormalRefreshSuccessState.instance
                            // For later refreshes, an empty result shows emptyConfig only if
                            // emptyViewEnabled; a failed later refresh leaves the UI state
                            // unchanged.
                            if (list.isEmpty() && emptyViewEnabled) {
                                state.postValue(emptyConfig)
                            } else {
                                state.postValue(ContentState())
                            }
                        } else {
                            loadState.value = NormalRefreshFailedState.instance
                        }
                    }
                }

                is LoadMoreState -> {
                    loadState.value = if (isLoadSuccessful) LoadMoreSuccessState.instance else LoadMoreFailedState.instance
                }

                is LoadBeforeState -> {
                    loadState.value = if (isLoadSuccessful) LoadBeforeSuccessState.instance else LoadBeforeFailedState.instance
                }
            }
            // Only success puts loadState back to idle; after a failure the failed state set above
            // remains.
            if (isLoadSuccessful) {
                setValueSafe(loading, true)
                loadState.value = IdleLoadState.instance
            }
            onLoadResult(pageData, list, loadType)
            Logger.logd(TAG, makeMessage = { "doOnLoadFinish" })
        }
    }

    open fun pullToRefresh(isRefreshEnabled: Boolean, isAdvancedLoadBefore: Boolean = false) {
        refreshData(isRefreshEnabled, isAdvancedLoadBefore)
    }

    open fun refreshData(
        isRefreshEnabled: Boolean, isAdvancedLoadBefore: Boolean = false, extra: Bundle? = null
    ) {
        val loadType = if (isRefreshEnabled) {
            RefreshEnabledState.instance
        } else {
            RefreshDisabledState.instance
        }
        Logger.logd(TAG, makeMessage = { "refresh:$isRefreshEnabled" })
        // A refresh is never skipped: any running load is cancelled and replaced.
        if (isLoading) {
            loadJob?.cancel()
        }
        loadState.value = loadType
        loadData(loadType, isAdvancedLoadBefore, extra)
    }

    // Hook for subclasses; does nothing by default.
    open fun onLoadResult(@Suppress("UNUSED_PARAMETER") pageData: PageData?, result: List<ListItem>, loadType: LoadParams) {
    }

    /**
     * Called on the IO dispatcher. Its isSuccessful, hasPrevious and hasNext results drive the
     * enable flags and the final state, and a thrown exception fails the load.
     */
    abstract suspend fun loadPageData(loadType: LoadParams, isAdvancedLoadBefore: Boolean, extra: Bundle?): PageData

    @WorkerThread
    abstract suspend fun fetchPage(pageData: PageData, loadType: LoadParams): List<ListItem>

    abstract fun replaceList(list: List<ListItem>)

    abstract fun insertListBefore(list: List<ListItem>)

    abstract fun appendList(list: List<ListItem>)

    /**
     * Called on the main thread for load-more and load-before results, before they are added.
     */
    abstract fun distinctNewItems(list: List<ListItem>): List<ListItem>

    open fun onLoadMoreRequested() {
        loadMore()
    }

    /**
     * The list's load-more trigger goes through here, so it runs only when both canLoadMore and
     * the page-driven flag allow it.
     */
    val loadMoreCallback: () -> Unit = {
        if (canLoadMore && loadMoreEnabled.value == true) {
            loadMore()
        }
    }

    // Skips the first trigger; every later trigger loads earlier items.
    val loadBeforeCallback: () -> Unit = {
        if (canLoadBefore && !loadNotInProgress && loadBeforeEnabled.value == true) {
            loadBefore()
        }
        loadNotInProgress = false
    }

    /**
     * Starts true so loadBeforeCallback ignores its first trigger; that callback then sets it
     * false, and nothing here sets it back.
     */
    open var loadNotInProgress = true
    open var showLoadingPlaceholder: Boolean = true

    open var emptyConfig: EmptyState = EmptyState()
    open var loadingState: LoadingState = LoadingState()
    /**
     * The error view's retry runs a RefreshEnabledState refresh, which can show the loading
     * placeholder again.
     */
    open var errorView: UiState = ErrorState(onRefresh = { refreshData(true) })

    open val loadMoreFooter: TextItemBinder.TextItem = TextItemBinder.TextItem()

    companion object {
        const val TAG: String = "ListViewModel"
    }
}
