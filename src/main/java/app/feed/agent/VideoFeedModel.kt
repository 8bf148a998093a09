/*
 * A paging list ViewModel for a video feed that picks its endpoint and request parameters by
 * config.tabId (1, 2 or 3) and walks pages with a string cursor. loadPageData builds the request,
 * moves nextCursor to the last returned item's id and returns a PageData; fetchPage turns that
 * PageData's VideoItems into binder items and starts a cache preload for each. For tab 1, a first
 * load may be served from FeedRepo's cached page, and each successful tab 1 refresh writes into
 * that cache, keyed by extraInfo or an empty string. An account listener and EventBus handlers
 * trigger refreshes for the user-dependent tabs; the listener added in init is removed in
 * onCleared.
 */
package app.feed.agent

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.account.AccountManager
import account.listener.AccountListener
import account.event.LoginFrom
import account.event.LogoutFrom
import app.bean.FeedListBean
import app.bean.VideoItem
import coroutine.AppDispatchers
import app.common.util.orZero
import app.common.util.setValueSafe
import app.event.FreeTrialExpiredEvent
import feed.home.TabType
import list.ListItem
import app.paging.EmptyState
import app.refresh.state.RefreshEnabledState
import app.refresh.state.ListAdapter
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import account.model.UserBean
import app.video.event.VideoDeleteEvent
import app.video.event.VideoLikeEvent
import app.video.event.VideoPostEvent
import list.binder.TextItemBinder
import network.manager.NetworkManager
import api.ApiError
import network.result.ApiResult
import feed.FeedRepo
import video.preload.CacheRegistry
import videofeed.VideoFeedConfig
import videofeed.VideoFeedTab

class VideoFeedModel(
    private val config: VideoFeedConfig
) : ListViewModel() {

    override var canLoadMore: Boolean = true
    override var pendingRefresh: Boolean = true
    /**
     * Paging cursor that starts at "0", is reset to "0" on every refresh, and is otherwise
     * advanced to the id of the last item in each response.
     */
    private var nextCursor = "0"
    override var emptyConfig: EmptyState = VideoFeedEmptyStates.create(this, config)

    // Override the adapter type in the base class
    override val adapter: VideoFeedAdapter = VideoFeedAdapter(
        onLoadMore = loadMoreCallback,
        onLoadBefore = loadBeforeCallback
    ).apply {
        // No ListAdapter member of that name: ListAdapter loads more whenever canLoadMore (above)
        // and the last page's hasMore allow it.
        // isEnableLoadMore = true
        register(TextItemBinder.TextItem::class.java, TextItemBinder())
    }

    private val eventListener = object : AccountListener {
        override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
            // Only tabs 3 and 2 show per-user content (liked videos and the user's posts), so only
            // they reload after a login.
            if (config.tabId == 3 || config.tabId == 2) {
                refreshData(true)
            }
        }

        override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
            // No action needed on logout
        }
    }

    init {
        // Registered for the model's whole lifetime and removed again in onCleared.
        AccountManager.addListener(eventListener)
    }

    override suspend fun loadPageData(
        type: LoadParams,
        isCache: Boolean,
        bundle: Bundle?
    ): PageData {
        if (type is RefreshComponent) {
            // A refresh restarts paging from the beginning; any other load type continues from the
            // cursor left by the previous page.
            nextCursor = "0"
        }

        // Request parameters; tab 1 is the featured feed, 2 the user's posts, 3 the liked videos
        var requestParams = mutableMapOf<String, Any?>()
        val apiPath = when (config.tabId) {
            1 -> {
                requestParams["type"] = "next"
                requestParams["currentID"] = nextCursor
                requestParams["limit"] = 20
                // The tabID sent ends up as extraInfo when it is set, or an empty string when it
                // is not.
                requestParams["tabID"] = config.extraInfo ?: ""
                if (config.extraInfo != null) {
                    requestParams["tabID"] = config.extraInfo!!
                }
                // Optional ids passed in the bundle are sent as one comma-joined string, e.g.
                // ["a", "b"] becomes "a,b".
                bundle?.getStringArrayList("insert_ids")?.let { insertIds ->
                    requestParams["insertIDs"] = insertIds.joinToString(",")
                }
                "/public/v3/api/multimodal/video/featured/cursor"
            }

            2 -> {
                requestParams["type"] = "next"
                requestParams["currentID"] = nextCursor
                requestParams["limit"] = 20
                requestParams["userID"] = config.label ?: ""
                "/v3/api/multimodal/video/my_post"
            }

            3 -> {
                requestParams["type"] = "next"
                requestParams["currentID"] = nextCursor
                requestParams["limit"] = 20
                "/v3/api/multimodal/video/my_likes"
            }

            else -> {
                // An unknown tab id fails the load at once, without making a request.
                return PageData(success = false)
            }
        }

        // Execute request
        val response = if (type is RefreshEnabledState && config.tabId == 1) {
            // Use the cached first page of the featured feed on initial load
            val cached = FeedRepo.cachedFeedListBean?.get(config.extraInfo ?: "")
            // A cached page is wrapped in an ApiResult so the steps below treat it like a network
            // response; its key is extraInfo or an empty string, matching how refreshes store it.
            if (cached != null) ApiResult(ApiError(0), cached) else {
                NetworkManager.get<FeedListBean>(
                    path = apiPath,
                    params = requestParams
                )
            }
        } else {
            NetworkManager.get<FeedListBean>(
                path = apiPath,
                params = requestParams
            )
        }

        // If the last item has id "v42", the next request sends currentID "v42"; an empty or
        // failed response leaves the cursor unchanged.
        nextCursor = response?.data?.items?.lastOrNull()?.id ?: nextCursor

        pendingRefresh = if (type is RefreshComponent) {
            // On a refresh with showHeader true, 5 items give false and 12 items give true; with
            // showHeader false, or on any non-refresh load, it is always true.
            !(response?.data?.items?.size.orZero() <= 8 && config.showHeader)
        } else true

        if (type is RefreshComponent && response.isSuccess && response.data != null && config.tabId == 1) {
            // Adding to the map keeps other tabs' cached pages and replaces only this tab's entry.
            FeedRepo.cachedFeedListBean = FeedRepo.cachedFeedListBean.orEmpty() + ((config.extraInfo ?: "") to response.data)
        }

        // A null response or missing data gives success false, hasMore false and an empty item
        // list.
        return PageData(
            success = response?.isSuccess == true,
            hasMore = response?.data?.hasMore ?: false,
            items = response?.data?.items ?: emptyList(),
        )
    }

    override suspend fun fetchPage(
        pageData: PageData,
        loadType: LoadParams
    ): List<ListItem> = withContext(AppDispatchers.io) {
        // Mapping runs on the IO dispatcher, and any entry that is not a VideoItem is dropped by
        // mapNotNull.
        pageData.items.mapNotNull {
            when (it) {
                is VideoItem -> {
                    // The agent tab gets the agent-specific binder item; every other tab gets the
                    // generic video item, whose sourceTag is null when fromId finds no tab for the
                    // id.
                    if (config.extraInfo == TabType.AGENT.key) {
                        AgentVideoItemBinder.AgentVideoItem(
                            sourceBean = it,
                            assetId = it.template?.assetId,
                            tabID = config.extraInfo ?: "",
                        ).also { item ->
                            item.eventParams["tab_id"] = config.extraInfo ?: ""
                            // Preloading starts as each item is built, before the list is shown.
                            CacheRegistry.preload(item.playerModel.cacheKey())
                        }
                    } else VideoItemBinder.Item(
                            sourceBean = it,
                            sourceTag = VideoFeedTab.fromId(config.tabId)?.value,
                            tabId = config.extraInfo ?: "",
                            interactive = config.autoPlay
                    ).also { item ->
                        item.eventParams["tab_id"] = config.extraInfo ?: ""
                        CacheRegistry.preload(item.playerModel.cacheKey())
                    }
                }

                else -> null
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreeTrialExpiredEvent(event: FreeTrialExpiredEvent) {
        val adapter = adapter
        // Only the first VideoItemBinder.Item whose agent asset id matches the event is changed,
        // and only when its statusLevel is 3; it then loses its agentInfo and its status is set to
        // null.
        adapter.items.filterIsInstance<VideoItemBinder.Item>().find { item ->
            item.videoBean.agentInfo?.assetId == event.assetId
        }?.apply {
            if (statusLevel.value == 3) {
                videoBean.agentInfo = null
                statusLevel.setValueSafe(null)
            }
        }
    }

    // Listen for like events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoLikeEvent(event: VideoLikeEvent) {
        // Likes change the liked-videos list, so only tab 3 reloads.
        if (config.tabId == 3) {
            refreshData(true)
        }
    }

    // Listen for post events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPostEvent(event: VideoPostEvent) {
        // Posting or deleting changes the user's own posts, so only tab 2 reloads for these two
        // events.
        if (config.tabId == 2) {
            refreshData(true)
        }
    }

    // Listen for delete events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        if (config.tabId == 2) {
            refreshData(true)
        }
    }

    override val isEventBusActive: Boolean = true

    override fun onCleared() {
        super.onCleared()
        AccountManager.removeListener(eventListener)
    }

    // Creates a VideoFeedModel for the given config
    class VideoFeedModelFactory(private val config: VideoFeedConfig) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored; every request gets a VideoFeedModel built from the stored
            // config, cast unchecked to T.
            return VideoFeedModel(config) as T
        }
    }

    // Custom adapter implementation
    class VideoFeedAdapter(
        onLoadMore: () -> Unit,
        onLoadBefore: () -> Unit
    ) : ListAdapter(-4, onLoadMore, onLoadBefore = onLoadBefore) {

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            // Text rows shown in a staggered grid are made to span all columns; the params are
            // assigned back to the view so the change is applied.
            if (holder is TextItemBinder.TextViewHolder && holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                layoutParams.isFullSpan = true
                holder.itemView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Returns the same config the model was constructed with.
     */
    fun getConfig(): VideoFeedConfig = config
}
