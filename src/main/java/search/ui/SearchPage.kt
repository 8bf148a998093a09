/*
 * Renders a search screen from a SearchViewModel: it collects the view model's state flows, shows
 * a search bar, and under it picks content by the current SearchState, such as a loading view, a
 * paged result list, a message, or a history list with a clear-all confirm dialog. User actions go
 * back into the view model and the optional callbacks.
 */
package search.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import app.analytics.search.SearchAnalytics
import log.Logger
import search.viewmodel.SearchViewModel

@Composable
fun SearchPage(
    viewModel: SearchViewModel,
    onQueryChange: (String) -> Unit = {},
    onCreateLoadInitialData: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    val searchState by viewModel.searchState.collectAsState()
    val isHistoryEnabled by viewModel.isHistoryEnabled.collectAsState()
    val isFocused by viewModel.isFocused.collectAsState()
    val isDialogVisible by viewModel.isDialogVisible.collectAsState()
    val query by viewModel.query.collectAsState() // 查询文本
    // Keyed on Unit, so the initial-load callback runs once when SearchPage enters composition and
    // not again on recomposition.
    LaunchedEffect(Unit) { onCreateLoadInitialData() }
    Column(modifier = Modifier
        .fillMaxSize()
    ) {

        // onSearchAction reports and searches with the query value read at the last recomposition,
        // which is the latest text the view model emitted.
        SearchBar(
            text = query,
            onTextChanged = { newText ->
                viewModel.updateQuery(newText)
                onQueryChange(newText)
            },
            onSearchAction = {
                Logger.log("SearchPage") {
                    "onSearch $query"
                }
                SearchAnalytics.reportSearchConfirm("keyboard",query)
                viewModel.search(query)
            },
            onClearClick = {
                viewModel.clearQuery()
            },
            onCancelClick = onCancel
        )

        Box(modifier = Modifier
            .fillMaxSize()
        ) {
            // Binding searchState to a local val lets the branches smart-cast it and read its
            // fields, which the delegated property itself cannot do.
            when (val state = searchState) {
                SearchState.Idle -> {
                    EmptyMessage(true)
                }
                SearchState.Loading -> {
                    // This log runs on every recomposition while the state stays Loading, not once
                    // per load.
                    Logger.log("SearchPage") {
                        "isLoading"
                    }
                    CommonLoadingView() // 调用 CommonLoadingView
                }
                is SearchState.Success -> {
                    // Paging is driven by the list, which can use isLoadingMore and hasMore to
                    // decide when to call loadMore.
                    SearchListView(
                        query = state.query,
                        itemList = state.recommendList,
                        onLoadMore = { viewModel.loadMore() },
                        isLoading = state.isLoadingMore,
                        hasMore = state.hasMore
                    )
                }
                is SearchState.Error -> EmptyMessage(false, message = state.message)
                is SearchState.Empty -> {
                    EmptyMessage(false, message = state.message) // 显示空结果提示
                }
                is SearchState.HistoryQuery -> {
                    // The flag survives recompositions only while this branch stays composed, so
                    // leaving HistoryQuery and coming back resets it to false.
                    val showHistoryDialog = remember { mutableStateOf(false) }
                    // A history pick searches with selectedQuery directly, because query in this
                    // closure still holds the value from before updateQuery.
                    SearchHistoryList(
                        history = state.history,
                        showHistory = isFocused,
                        onItemClick = { selectedQuery ->
                            SearchAnalytics.reportSearchConfirm("history",selectedQuery)
                            viewModel.updateQuery(selectedQuery)
                            onQueryChange(selectedQuery)
                            viewModel.search(selectedQuery)
                        },
                        onItemDelete = { itemToDelete ->
                            viewModel.deleteHistory(itemToDelete) // 调用 ViewModel 删除单项
                        },
                        onClearAllClick = {
                            showHistoryDialog.value = true // 显示弹窗
                        },
                        onFocusChanged = { focused ->
                            viewModel.onFocusChanged(focused)
                        }
                    )

                    if (showHistoryDialog.value) {
                        // Confirm closes the dialog and then clears all history, while dismiss
                        // only closes it.
                        DialogConfirm(
                            onDismiss = {
                                showHistoryDialog.value = false // 关闭弹窗
                            },
                            onConfirm = {
                                showHistoryDialog.value = false // 关闭弹窗
                                viewModel.clearAllHistory() // 确认删除全部
                            }
                        )
                    }
                }
            }

        }
    }
}

@Preview
@Composable
internal fun SearchPagePreview() {
    // The preview builds SearchViewModel with its no-argument constructor and leaves every
    // callback at its default.
    SearchPage(
        viewModel = SearchViewModel()
    )
}
