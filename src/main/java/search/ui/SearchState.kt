package search.ui

import search.model.SearchCardItem

/** What the search page shows. */
sealed class SearchState {
    data object Idle : SearchState()
    data object Loading : SearchState()
    /** The results for [query] so far; [hasMore] while the server has further pages. */
    data class Success(
        val query: String,
        val recommendList: List<SearchCardItem>,
        val hasMore: Boolean = false,
        val isLoadingMore: Boolean = false,
    ) : SearchState()
    data class Error(val message: String) : SearchState()
    data class Empty(val message: String) : SearchState()
    /** The earlier queries, the latest first. */
    data class HistoryQuery(val history: List<String>) : SearchState()
}
