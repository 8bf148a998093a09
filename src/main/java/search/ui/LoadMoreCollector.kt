/*
 * Calls onLoadMore when an emitted index reaches the last three items and no load is running, e.g.
 * index 17 of 20.
 */
package search.ui

import kotlinx.coroutines.flow.FlowCollector
import search.model.SearchCardItem

/**
 * 加载更多收集器 - 负责处理分页加载逻辑
 */
class LoadMoreCollector(
    private val items: List<SearchCardItem>,
    private val isLoading: Boolean,
    private val onLoadMore: () -> Unit
) : FlowCollector<Int?> {
    override suspend fun emit(integer: Int?) {
        if (integer != null && integer >= items.size - 3 && !isLoading) {
            onLoadMore()
        }
    }
}
