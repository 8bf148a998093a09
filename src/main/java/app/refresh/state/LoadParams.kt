package app.refresh.state

/** A load in progress: a refresh (first or normal), a load-more or a load-before. */
abstract class LoadParams(name: String) : LoadState(name) {
    /** The first refresh of a page, which shows the full loading and error states. */
    fun isFirstLoad(): Boolean = this is RefreshEnabledState

    fun isRefresh(): Boolean = this is RefreshComponent

    fun isLoadMore(): Boolean = this is LoadMoreState

    fun isLoadBefore(): Boolean = this is LoadBeforeState
}
