package search.repository

import app.bean.FeedListBean
import com.tencent.mmkv.MMKV
import coroutine.AppDispatchers
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import network.result.ApiResult

/** The server's video search and the user's earlier queries (kept in MMKV, the latest first). */
object SearchRepository {

    private const val PAGE_SIZE = 20
    private const val MAX_HISTORY = 20
    private const val KEY_HISTORY = "searchHistory"

    private val store = MMKV.mmkvWithID("SearchRepository")

    /** The page of videos whose name holds [keyword], after the video with id [cursor] ("0": the first page). */
    suspend fun search(keyword: String, cursor: String): ApiResult<FeedListBean> = withContext(AppDispatchers.IO) {
        NetworkManager.get<FeedListBean>(
            path = "/public/v3/api/multimodal/video/search",
            params = mapOf("keyword" to keyword, "type" to "next", "currentID" to cursor, "limit" to PAGE_SIZE)
        )
    }

    fun history(): List<String> =
        store.decodeString(KEY_HISTORY, null).orEmpty().split('\n').filter { it.isNotEmpty() }

    fun addHistory(query: String) = save(listOf(query) + history().filter { it != query })

    fun deleteHistory(query: String) = save(history().filter { it != query })

    fun clearHistory() = save(emptyList())

    private fun save(history: List<String>) {
        store.encode(KEY_HISTORY, history.take(MAX_HISTORY).joinToString("\n"))
    }
}
