/*
 * Runs the shimmer animation only while the view is attached, visible and, when a view-tree
 * lifecycle exists, resumed. Attaching finds that lifecycle and observes it, and detaching stops
 * the shimmer and drops the observer. Lifecycle events, attach and visibility changes all go
 * through updateShimmer, which rechecks the whole condition on each call.
 */
package com.pelneren.moss.common.ui.shimmer

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

class ShimmerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.facebook.shimmer.ShimmerFrameLayout(
    context, attrs, defStyleAttr
), LifecycleEventObserver {

    /**
     * Set only between attach and detach; null otherwise or when no owner is found.
     */
    private var lifecycle: Lifecycle? = null

    init {
        applyAttributes(attrs, defStyleAttr)
    }

    private fun updateShimmer() = if (shouldShimmer()) startShimmer() else stopShimmer()

    // No custom attributes are read.
    private fun applyAttributes(attrs: AttributeSet? = null, defStyleAttr: Int = 0) = Unit

    /**
     * With no lifecycle the first test is null != true, which is true. A state of STARTED gives
     * !isAtLeast(RESUMED) = true and blocks shimmer, while RESUMED gives false and allows it.
     */
    private fun shouldShimmer(): Boolean = lifecycle?.run {
        currentState
    }?.run { !isAtLeast(Lifecycle.State.RESUMED) } != true && visibility == VISIBLE && isAttachedToWindow

    /**
     * Every event simply rechecks the condition; the event itself is not inspected.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = updateShimmer()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Assigned before addObserver so any callback dispatched during registration already sees
        // it.
        lifecycle = findViewTreeLifecycleOwner()?.lifecycle
        lifecycle?.addObserver(this)
        updateShimmer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopped before the observer is removed, so no running shimmer is left without a later
        // event to stop it.
        stopShimmer()
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        updateShimmer()
    }
}
