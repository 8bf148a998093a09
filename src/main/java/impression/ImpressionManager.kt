/*
 * Coordinates impression tracking for one fragment by observing its lifecycle, keeping the set of
 * bound items and a tracker of start times, and driving the checkers tagged on the attached
 * RecyclerView's child views. On pause it marks every item tracked and unbinds the checkers. On
 * resume it clears that flag if the fragment is visible and refreshes the checkers. On destroy it
 * detaches the checkers and resets the tracker. Pause and resume do nothing until setRecyclerView
 * has been called.
 */
package impression

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import impression.ImpressionChecker.Companion.detach
import impression.ImpressionChecker.Companion.getChecker
import log.Logger
import androidx.core.view.children

/**
 * Impression manager.
 *
 * @property fragment   fragment.
 */
class ImpressionManager(private val fragment: Fragment) : LifecycleEventObserver {

    private val tag = "ImpressionManager"

    private val impressionItems:MutableSet<ImpressionItem> = mutableSetOf()

    private val tracker: ImpressionTracker = ImpressionTracker()

    private var recyclerView: RecyclerView? = null

    /**
     * Copied into each item's tracked flag, and the checker skips tracked items, so true
     * suppresses new impressions.
     */
    private var paused: Boolean = false

    fun getFragment() = fragment

    init {
        // Bind to lifecycle
        fragment.lifecycle.addObserver(this)
    }

    /**
     * Is tracked
     *
     * @param startTime Start time.
     * @return
     */
    fun isTracked(startTime: Long) = tracker.isTracked(startTime)

    /**
     * Track
     * Calculate impression time.
     * @param startTime Start time.
     */
    fun track(startTime: Long) {
        tracker.track(startTime)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            handlePause()
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            handleResume()
        }
        // Checkers are detached before the tracker is cleared.
        if (event == Lifecycle.Event.ON_DESTROY) {
            handleDestroy()

            // Reset tracker when onDestroy.
            resetTracker()
        }
    }

    /**
     * Add item.
     *
     * @param impressionItem Impressed item.
     */
    fun addItem(impressionItem: ImpressionItem) {
        // New items take the current pause state, so an item bound while paused is not reported
        // until a resume clears the flag.
        impressionItem.setTracked(paused)
        impressionItems.add(impressionItem)
    }

    /**
     * Set RecyclerView.
     *
     * @param recyclerView  RecyclerView
     */
    fun attachTo(recyclerView: RecyclerView) = setRecyclerView(recyclerView)

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Handle pause.
     *
     */
    fun handlePause() {

        Logger.log(tag) { "f:$fragment onPause" }

        // Without a RecyclerView the pause flag is left unchanged, so items keep reporting.
        if (recyclerView == null) {
            return
        }

        paused = true

        updatePausedState()

        // Unbind only removes the pre-draw listener, and the checker stays tagged on the view, so
        // handleResume can find and refresh it.
        recyclerView?.children?.forEach { view ->
            view.getChecker()?.unbind()
        }
    }

    /**
     * Handle destroy.
     *
     */
    fun handleDestroy() {

        Logger.log(tag) { "f:$fragment onDestroy" }

        // Detach also clears the view tag, so a later handleResume finds no checker on these
        // views.
        recyclerView?.children?.forEach { view ->
            view.detach()
        }
    }

    /**
     * Handle resume.
     *
     */
    fun handleResume() {

        Logger.log(tag) { "f:$fragment onResume" }

        if (recyclerView == null) {
            return
        }

        // If the fragment is not visible, items stay marked tracked, yet checkers are still
        // refreshed below, and their immediate check skips those items.
        if (fragment.isVisible) {
            paused = false

            updatePausedState()
        }

        for (i in 0 until recyclerView!!.childCount) {
            val view = recyclerView!!.getChildAt(i)
            view!!.getChecker()?.refresh()
        }
    }

    /**
     * Update paused state
     *
     */
    private fun updatePausedState() {
        // Items already impressed are included too, but the checker returns early for visible
        // items regardless of this flag.
        for (impressionItem in impressionItems.iterator()) {
            impressionItem.setTracked(paused)
        }
    }

    /**
     * Reset tracker
     *
     */
    private fun resetTracker() {
        tracker.reset()
    }

    /**
     * Remove item
     *
     * @param impressionItem    Impression item.
     */
    fun removeItem(impressionItem: ImpressionItem) {
        impressionItems.remove(impressionItem)
    }
}
