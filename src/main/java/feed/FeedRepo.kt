/*
 * Keeps a map of FeedListBean per key as JSON under one tag in a separate MMKV store, empty by
 * default.
 */
package feed

import app.bean.FeedListBean
import com.tencent.mmkv.MMKV
import kv.MmkvDelegates

/**
 * 推荐页用到的缓存，单独定义一个MMKV。
 */
object FeedRepo {

    val kv = MMKV.mmkvWithID("FeedRepo")

    var cachedFeedListBean: Map<String, FeedListBean>? by MmkvDelegates.Json(
        kv = kv,
        default = mutableMapOf(),
        tag = "cachedVideoFeaturedBeanV1"
    )

}
