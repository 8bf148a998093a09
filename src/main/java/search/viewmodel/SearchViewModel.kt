/*
 * Holds the search page's state as StateFlows for the UI. search saves the query to history and
 * maps the first page to Error, Empty or Success. loadMore then pages on from the id of the last
 * item received and appends to Success. Clearing the query or changing history falls back to
 * showHistory, which gives HistoryQuery or Idle.
 */
package search.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import network.result.errorMessage
import search.model.SearchCardItem
import search.repository.SearchRepository
import search.ui.SearchState

/** The search page's state: the query, the earlier queries and the server's results, page by page. */
class SearchViewModel : ViewModel() {

    private val _searchState = MutableStateFlow<SearchState>(SearchState.Idle)
    val searchState: StateFlow<SearchState> = _searchState

    private val _isHistoryEnabled = MutableStateFlow(true)
    val isHistoryEnabled: StateFlow<Boolean> = _isHistoryEnabled

    private val _isFocused = MutableStateFlow(false)
    val isFocused: StateFlow<Boolean> = _isFocused

    private val _isDialogVisible = MutableStateFlow(false)
    val isDialogVisible: StateFlow<Boolean> = _isDialogVisible

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    /**
     * The id of the last result received; the next loadMore asks for the items after it.
     */
    private var cursor = "0"
    /**
     * The request whose result will be written to the state; search and clearQuery cancel it
     * before replacing the state.
     */
    private var searchJob: Job? = null

    /** Shows the earlier queries, or nothing when there are none. */
    fun loadInitialData() {
        showHistory()
    }

    fun updateQuery(text: String) {
        _query.value = text
    }

    fun clearQuery() {
        _query.value = ""
        // The request is cancelled first, so a late result cannot overwrite the history shown
        // next.
        searchJob?.cancel()
        showHistory()
    }

    fun onFocusChanged(focused: Boolean) {
        _isFocused.value = focused
    }

    fun deleteHistory(item: String) {
        SearchRepository.deleteHistory(item)
        showHistory()
    }

    fun clearAllHistory() {
        SearchRepository.clearHistory()
        showHistory()
    }

    /** Searches the server for [q] from its first page; a blank query searches nothing. */
    fun search(q: String) {
        val keyword = q.trim()
        // A query of only spaces returns without touching history or state.
        if (keyword.isEmpty()) return
        // The query is saved before the request, so it enters history even when the search fails.
        SearchRepository.addHistory(keyword)
        searchJob?.cancel()
        _searchState.value = SearchState.Loading
        searchJob = viewModelScope.launch {
            val result = SearchRepository.search(keyword, "0")
            val page = result.data
            _searchState.value = when {
                // A failed call and a missing body both become Error, with an empty message when
                // the result carries none.
                !result.isSuccess || page == null -> SearchState.Error(result.errorMessage().orEmpty())
                page.items.isNullOrEmpty() -> SearchState.Empty("")
                else -> {
                    // The cursor moves only on a non-empty page, so it always names a received
                    // item.
                    cursor = page.items.last().id
                    SearchState.Success(keyword, page.items.map { SearchCardItem(it, keyword) }, page.hasMore)
                }
            }
        }
    }

    /** Appends the next page of the current results, once at a time. */
    fun loadMore() {
        // Only a Success state can page on, and the isLoadingMore flag set next blocks a second
        // call until this one lands.
        val state = _searchState.value as? SearchState.Success ?: return
        if (!state.hasMore || state.isLoadingMore) return
        _searchState.value = state.copy(isLoadingMore = true)
        // The request is kept in searchJob, so a new search or clearQuery also cancels a pending
        // page.
        searchJob = viewModelScope.launch {
            // Errors are not shown here: a failed page appends nothing and keeps the old hasMore,
            // so a later loadMore can try again.
            val page = SearchRepository.search(state.query, cursor).data
            val items = page?.items.orEmpty()
            items.lastOrNull()?.let { cursor = it.id }
            // This copies the state captured before the request, which had isLoadingMore false, so
            // the flag is cleared as the items are appended.
            _searchState.value = state.copy(
                recommendList = state.recommendList + items.map { SearchCardItem(it, state.query) },
                hasMore = page?.hasMore ?: state.hasMore,
            )
        }
    }

    private fun showHistory() {
        val history = SearchRepository.history()
        _searchState.value = if (history.isEmpty()) SearchState.Idle else SearchState.HistoryQuery(history)
    }
}
