package app.refresh.state

/**
 * State of a paged list's loading: idle, a load in progress ([LoadParams]) or the result of the
 * last one. Each state has a fixed name.
 */
abstract class LoadState(private val name: String) {
    open fun getLabel(): String = name

    /** The pull-to-refresh header should close: a refresh has ended. */
    fun shouldFinishRefresh(): Boolean = this is LabelItem || this is TitleItem

    /** The pull-to-refresh header should open: a refresh has started. */
    fun shouldAutoRefresh(): Boolean = this is RefreshComponent

    /** The load-more footer should close: a load-more has ended. */
    fun shouldFinishLoadMore(): Boolean = this is LoadMoreSuccessState || this is LoadMoreFailedState

    override fun toString(): String = getLabel()
}
