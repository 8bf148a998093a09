/*
 * Keeps home feed tabs and a credit red-dot flag in the "HomeRepo" MMKV store, and refreshes the
 * tabs from the network. fetchHomeTabs runs a blocking GET on the IO dispatcher, parses the body
 * into an ApiResult, and only on success assigns the data to homeTabs. On failure or exception it
 * returns null and leaves homeTabs untouched.
 */
package feed.home.repo

import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.bean.home.TabItem
import com.pelneren.moss.common.bean.home.TabsBean
import com.google.gson.reflect.TypeToken
import coroutine.AppDispatchers
import feed.home.TabType
import kotlinx.coroutines.withContext
import kv.JsonMmkvDelegate
import kv.PrimitiveMmkvDelegate
import network.manager.NetworkManager
import request.core.ObjectCache
import api.ApiError
import network.result.ApiResult

object HomeRepo {
    // 默认 MMKV
    val store = MMKV.mmkvWithID("HomeRepo")

    // JSON 存储，需提供默认值
    var homeTabs: TabsBean? by JsonMmkvDelegate(
        TabsBean::class,
        store,
        "homeTabsV1",
        TabsBean(listOf(TabItem(TabType.TRENDING.title, TabType.TRENDING.key)))
    )

    var showCreditRedDot: Boolean by PrimitiveMmkvDelegate(
        Boolean::class,
        store,
        "showCreditRedDot",
        true
    )

    suspend fun fetchHomeTabs(): TabsBean? {
        val url = "/public/v3/api/multimodal/video/explore_tabs"

        val tabListResp = withContext(AppDispatchers.io) {
            try {
                val params = emptyMap<String, Any>()
                val resp = NetworkManager.httpService.get(
                    url,
                    params.mapValues { it.value.toString() },
                    emptyMap<String, String>(),
                    null
                )
                val parser: ObjectCache = NetworkManager.responseParser
                val response = resp.execute()
                // Fall back to the error body when there is no regular body
                val bodyString: String? = response.body() ?: response.errorBody()?.string()
                val data: ApiResult<TabsBean> = parser.getObject(
                    bodyString,
                    object : TypeToken<ApiResult<TabsBean>>() {}.type
                )

                // Failed results are reported with the URL and the error message, or an empty
                // string when there is none.
                if (!data.isSuccess) {
                    NetworkManager.config.reportError(url, data.error?.message ?: "")
                }

                data
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, url, null)
                // Exceptions become a failed result that carries the exception, so the success
                // check below treats both paths alike.
                ApiResult<TabsBean>(ApiError(-9528), null).apply { exception = e }
            }
        }

        // On success the value is read back through the homeTabs delegate rather than returned
        // straight from the response.
        return if (tabListResp.isSuccess) {
            homeTabs = tabListResp.data
            homeTabs
        } else null
    }
}
