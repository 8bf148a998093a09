package app.refresh.state

/** Told when a list page's RecyclerView stops scrolling or starts (dragging or settling). */
interface ScrollStateListener {
    fun onIdle()

    fun onScrolling()
}
