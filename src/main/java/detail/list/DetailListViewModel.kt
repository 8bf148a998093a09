/*
 * Keeps a two-way paged list of video detail pages for a pager, starting from the opened video,
 * and tracks the position the pager should show. PagingViewModel drives the loads. loadPageData
 * picks an endpoint from detailArgs.source and fetches a raw page at prevCursor or nextCursor.
 * fetchPage turns the available videos into pager items and starts preloading them, and
 * distinctNewItems drops ids that are already shown. The replace, append and prepend paths publish
 * a new listState with an update type and recompute scrollState from selectedVideoId. onLoadResult
 * then moves one cursor, and removeVideo keeps the cursors on items that are still listed.
 */
package detail.list

import coroutine.AppDispatchers
import api.ApiError
import network.result.ApiResult
import app.account.AccountManager
import network.manager.NetworkManager
import app.bean.VideoItem
import app.bean.VideoPage
import feed.util.resolveVideoUrl
import app.detail.item.VideoDetailItemFragment
import app.paging.PagingData
import app.paging.PagingViewModel
import app.paging.UpdateType
import app.refresh.state.LoadBeforeState
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.video.more.VideoDetailArgs
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withContext
import scroll.ScrollState
import list.ListItem
import video.preload.CacheRegistry
import media.VideoModel

class DetailListViewModel(val detailArgs: VideoDetailArgs) : PagingViewModel() {

    /**
     * Paging starts enabled when there is no initial item, or when that item is available.
     */
    override var loadMoreEnabled: MutableLiveData<Boolean> = MutableLiveData(
        detailArgs.videoItem == null || detailArgs.videoItem?.isAvailable == true
    )
    /**
     * Backward paging follows the same rule, so an unavailable opened video turns off both
     * directions.
     */
    override var loadBeforeEnabled: MutableLiveData<Boolean> = MutableLiveData(
        detailArgs.videoItem == null || detailArgs.videoItem?.isAvailable == true
    )
    /**
     * Both cursors start at the opened video, so the first "pre" and "next" loads fetch videos on
     * either side of it; with no item they start empty.
     */
    private var prevCursor: String = detailArgs.videoItem?.videoId ?: ""
    private var nextCursor: String = detailArgs.videoItem?.videoId ?: ""
    /**
     * The list is seeded with one page so the pager can show the opened video before any load
     * finishes; without a passed item, a VideoItem is built from itemId alone.
     */
    val listState: MutableLiveData<PagingData> = run {
        val initialItem = detailArgs.videoItem ?: VideoItem(detailArgs.itemId)
        // Pager items are keyed by video id (the opener may name the video by another id).
        val items = listOf(
            VideoDetailItemFragment.Item(initialItem.videoId.ifEmpty { detailArgs.itemId }, initialItem,detailArgs.source,detailArgs.isBookmarked,detailArgs.folderId?:"")
        )
        MutableLiveData(PagingData(UpdateType.Replace, items))
    }
    /**
     * This is the same id as the seeded page's key. For example, a videoId of "" with itemId "a1"
     * selects "a1".
     */
    var selectedVideoId: String = detailArgs.videoItem?.videoId?.ifEmpty { null } ?: detailArgs.itemId
    /**
     * Index 0 is where the seeded page sits.
     */
    val scrollState: MutableLiveData<ScrollState> = MutableLiveData(ScrollState(0))

    override fun replaceList(data: List<ListItem>) {
        listState.value = PagingData(UpdateType.Replace, data.toMutableList())
        // When the selected video is not in the new list, indexOfFirst gives -1, and that value
        // goes into ScrollState as it is.
        val indexOfFirst = data.indexOfFirst { it.videoIdOrNull() == selectedVideoId }
        scrollState.value = ScrollState(indexOfFirst)
    }

    override fun appendList(result: List<ListItem>) {
        val items = listState.value?.data.orEmpty() + result
        // Append carries only the count of new items, so observers can refresh just the tail.
        listState.value = PagingData(UpdateType.Append(result.size), items)
        scrollState.value =
            ScrollState(items.indexOfFirst { it.videoIdOrNull() == selectedVideoId })
    }

    override fun insertListBefore(result: List<ListItem>) {
        val size = result.size
        // New items go in front, so the selected page's index shifts by size; a selected page at 0
        // with 20 items prepended scrolls to 20.
        val items = result + listState.value?.data.orEmpty()
        listState.value = PagingData(UpdateType.Prepend(size), items)
        scrollState.value =
            ScrollState(items.indexOfFirst { it.videoIdOrNull() == selectedVideoId })
    }

    override fun distinctNewItems(data: List<ListItem>): List<ListItem> {
        // distinctBy first collapses duplicates inside the page, then the filter drops ids already
        // listed. Items that are not detail pages all share the null key, so at most one survives,
        // and it is dropped if the list already holds such an item.
        return data.distinctBy { it.videoIdOrNull() }.filter {
            listState.value?.data.orEmpty().none { o -> o.videoIdOrNull() == it.videoIdOrNull() }
        }
    }

    override suspend fun fetchPage(pageData: PageData, loadParams: LoadParams): List<ListItem> {
        return withContext(AppDispatchers.IO) {
            // Only VideoItems whose isAvailable is true are kept, so a page can map to nothing
            // even when the server sent entries.
            pageData.items.filterIsInstance<VideoItem>().filter { it.isAvailable == true }
                .map {
                    val item = VideoDetailItemFragment.Item(
                        it.videoId,
                        it,
                        detailArgs.source,
                        detailArgs.isBookmarked,
                        detailArgs.folderId ?: ""
                    )
                    // The video is preloaded. Uri.EMPTY is used when it has no address.
                    val url = it.resolveVideoUrl()?.takeIf { videoUrl -> videoUrl.isNotEmpty() }?.let { videoUrl -> Uri.parse(videoUrl) } ?: Uri.EMPTY
                    // Preloading starts for every kept video while still on the IO dispatcher,
                    // before the page is published.
                    CacheRegistry.preload(VideoModel(url))
                    return@map item
                }
        }
    }

    override suspend fun loadPageData(loadParams: LoadParams, refresh: Boolean, args: Bundle?): PageData {
        val pageTypeValue: String
        val pageCursor: String
        // LoadBeforeState asks for "pre" at prevCursor; every other load, refresh included, asks
        // for "next" at nextCursor.
        when (loadParams) {
            is app.refresh.state.LoadBeforeState -> {
                pageTypeValue = "pre"
                pageCursor = prevCursor
            }

            else -> {
                pageTypeValue = "next"
                pageCursor = nextCursor
            }
        }
        // Each source type pages through its own endpoint; other sources only show the opened video.
        val endpoint: String
        val params = when (detailArgs.source) {
            "assets" -> {
                endpoint = "/v4/api/multimodal/video/my/batchCursor"
                mapOf(
                    "type" to pageTypeValue,
                    "currentID" to pageCursor,
                    "limit" to 20,
                    "sortType" to 4,
                    "filterType" to (detailArgs.filterType ?: 1),
                    "isOnlyPing" to false,
                    "userID" to (AccountManager.currentUser()?.userId ?: ""),
                    "isBookmarked" to detailArgs.isBookmarked
                )
            }

            "like" -> {
                endpoint = "/v3/api/multimodal/video/my_likes"
                mapOf("type" to pageTypeValue, "currentID" to pageCursor, "limit" to 20)
            }

            "post" -> {
                endpoint = "/v3/api/multimodal/video/my_post"
                mapOf("type" to pageTypeValue, "currentID" to pageCursor, "limit" to 20)
            }

            "featured" -> {
                endpoint = "/public/v3/api/multimodal/video/featured/cursor"
                mapOf(
                    "type" to pageTypeValue,
                    "currentID" to pageCursor,
                    "limit" to 20,
                    "tabID" to (detailArgs.tabId ?: "")
                )
            }

            "folder" -> {
                endpoint = "/v1/api/multimodal/video/folder/cursor"
                mapOf(
                    "type" to pageTypeValue,
                    "currentID" to pageCursor,
                    "limit" to 20,
                    "folderID" to (detailArgs.folderId ?: ""),
                    "sortType" to 4,
                    "isOnlyPing" to false,
                    "isBookmarked" to detailArgs.isBookmarked
                )
            }

            else -> {
                // This endpoint is never read, because a null params skips the request.
                endpoint = ""
                null
            }
        }

        if (params != null) {
            val headers = emptyMap<String, String>()
            val response = try {
                // Every param is sent as text through toString, so 20 goes out as "20" and false
                // as "false".
                val call = NetworkManager.httpService
                    .get(
                        endpoint,
                        params.mapValues { it.value.toString() },
                        headers,
                        null
                    )
                val parser = NetworkManager.responseParser
                val httpResponse = call.execute()
                // When there is no success body, the error body is parsed instead, so a server's
                // error reply can still become an ApiResult.
                val body = httpResponse.body() ?: httpResponse.errorBody()?.string()
                val type = object : TypeToken<ApiResult<VideoPage>>() {}.type
                (parser.getObject(body, type) as ApiResult<VideoPage>)
                    .also {
                        // A failed result is reported with its endpoint and message and is still
                        // returned to build a failed page.
                        if (!it.isSuccess) {
                            NetworkManager.config.reportError(endpoint, it.error?.message.orEmpty())
                        }
                    }
            } catch (exception: Exception) {
                exception.printStackTrace()
                // An exception becomes a failed ApiResult that carries it, so loadPageData returns
                // a page instead of throwing.
                NetworkManager.handleError(exception, endpoint, null)
                ApiResult<VideoPage>(ApiError(-9528), null).apply {
                    this.exception = exception
                }
            }
            return if (response.isSuccess) {
                PageData(
                    success = true,
                    hasMore = response.data?.hasMore == true,
                    hasBefore = response.data?.hasBefore == true,
                    items = response.data?.items ?: emptyList()
                )
            } else {
                // A failed load echoes the current enabled flags, so one error does not switch
                // paging off.
                PageData(
                    success = false,
                    hasMore = loadMoreEnabled.value ?: false,
                    hasBefore = loadBeforeEnabled.value ?: false,
                    items = mutableListOf()
                )
            }
        }
        // For sources without an endpoint, this is a successful page holding just the opened
        // video, or one built from itemId, with the second flag false.
        return PageData(
            true,
            false,
            items = listOf(detailArgs.videoItem ?: VideoItem(detailArgs.itemId))
        )
    }

    fun removeVideo(videoId: String): List<ListItem> {
        val videoList = listState.value?.data.orEmpty()
        // An id not in the list matches nothing, and the list comes back unchanged.
        val indexOf = videoList.indexOfFirst { it.videoIdOrNull() == videoId }
        // The removal works on a copy; listState changes only when the id was found and something
        // is left.
        val results = videoList.toMutableList().apply { if (indexOf != -1) removeAt(indexOf) }
        if (results.isNotEmpty() && indexOf != -1) {
            // Removed names the position that went away; removing "b" from [a, b, c] publishes
            // index 1 with [a, c].
            listState.value = PagingData(UpdateType.Removed(indexOf), results)
            // Keep the paging cursors pointing at items that are still in the list.
            if (videoId == prevCursor) {
                // Removing "a" from [a, b, c] when it is prevCursor moves the cursor to "b"; an
                // empty id results if the first item is not a detail page.
                prevCursor = results.firstOrNull()?.videoIdOrNull().orEmpty()
            } else if (videoId == nextCursor) {
                nextCursor = results.lastOrNull()?.videoIdOrNull().orEmpty()
            }
        }
        return results
    }

    override fun onLoadResult(pageData: PageData?, result: List<ListItem>, loadType: LoadParams) {
        // super runs first, so the list has already been updated before the cursors move.
        super.onLoadResult(pageData, result, loadType)
        if (loadType is app.refresh.state.LoadBeforeState) {
            // Cursors move only after super has handled the result. A "pre" load moves prevCursor
            // to the first loaded video, and any other load moves nextCursor to the last. An empty
            // result keeps that cursor.
            prevCursor = result.filterIsInstance<VideoDetailItemFragment.Item>().firstOrNull()?.itemBean?.videoId ?: prevCursor
        } else {
            nextCursor = result.filterIsInstance<VideoDetailItemFragment.Item>().lastOrNull()?.itemBean?.videoId ?: nextCursor
        }
    }

    class Factory(
        private val detailArgs: VideoDetailArgs,
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The created DetailListViewModel is cast to whatever modelClass was asked for, so
            // this factory must only be used to create this class.
            return DetailListViewModel(detailArgs) as T
        }
    }

}

/** The video id of a detail page item; null for any other list item. */
private fun ListItem.videoIdOrNull(): String? = (this as? VideoDetailItemFragment.Item)?.videoId
