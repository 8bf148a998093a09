package app.refresh.state

/**
 * 分页加载数据封装
 * - [items] 数据内容
 * - [hasBefore] 是否还有「上一页」
 * - [hasMore] 是否还有「下一页」
 * - [page] 当前页码
 * - [isCache] 是否来自缓存
 */
data class PageData(
    val success: Boolean = false,
    val hasMore: Boolean = false,
    val hasBefore: Boolean = false,
    val items: List<Any> = emptyList(),
    val isCache: Boolean = false,
    val page: Int = 0
) {
    val itemList: List<Any> get() = items

    fun hasNext(): Boolean = hasMore

    fun hasPrevious(): Boolean = hasBefore

    fun isSuccessful(): Boolean = success
}
