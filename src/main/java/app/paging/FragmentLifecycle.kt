package app.paging

/**
 * Hidden-state listeners of a fragment: added and removed by its users, told on each hidden change,
 * and dropped when the fragment is destroyed.
 */
interface FragmentLifecycle {
    fun BaseFragment.registerListeners()

    fun addObserver(listener: EmptyMessage)

    fun removeObserver(listener: EmptyMessage)

    fun onVisibleChanged(visible: Boolean)
}

/** Told when the fragment is hidden or shown again. */
fun interface EmptyMessage {
    fun onHiddenChanged(hidden: Boolean)
}
