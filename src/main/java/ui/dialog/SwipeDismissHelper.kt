package ui.dialog

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.fragment.app.DialogFragment
import com.pelneren.moss.common.util.FragmentUtils
import kotlin.math.max

/**
 * Simple helper that adds drag-to-dismiss behaviour to the root view of a dialog fragment.
 */
class SwipeDismissHelper(
    private val fragment: DialogFragment,
    val rootView: View
) {
    private var dragStartY = 0f
    private var dragStarted = false
    private var animating = false

    // Touch slop, computed lazily once
    val touchSlop by lazy { computeTouchSlop() }

    // Whether a drag gesture is currently being tracked
    private var tracking = false

    private fun clearAnimating() {
        animating = false
    }

    /**
     * Scaled slop matches the density of the view's context; lazy, so it is read once.
     */
    private fun computeTouchSlop(): Int {
        return ViewConfiguration.get(rootView.context).scaledTouchSlop
    }

    fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // DOWN is ignored during the snap-back, so a new drag cannot start mid-animation.
                if (animating) return false
                // Start tracking immediately on DOWN – do NOT wait for the touch threshold (slop).
                dragStartY = event.rawY
                dragStarted = true
                tracking = true
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // 0 means no gesture start, because UP and CANCEL reset it, so a MOVE with no DOWN
                // before it starts tracking here. A real rawY of exactly 0 is also read as unset.
                if (dragStartY == 0f) {
                    dragStartY = event.rawY
                    tracking = true
                    dragStarted = true
                    return true
                }

                if (!tracking) {
                    // If we are not actively tracking, we are not in a gesture
                    return false
                }

                val deltaY = event.rawY - dragStartY
                if (dragStarted) {
                    // Only translate once movement exceeds touch slop
                    if (deltaY > touchSlop) {
                        // With slop 24 and a 30 px drop, the drag begins and the anchor moves to
                        // the current point, so the view does not jump by 30 px.
                        dragStarted = false
                        // If starting, re-anchor the start point to remove the touch slop jump
                        dragStartY = event.rawY
                    } else {
                        return false
                    }
                } else {
                    // Re-anchor the start point so each move only applies its own delta
                    dragStartY = event.rawY
                    // Upward moves are clamped: translation 50 with delta -80 gives 0, so the view
                    // never rises above its rest position.
                    if (deltaY > 0) {
                        // Moving down
                        rootView.translationY += deltaY
                    } else {
                        // Moving up
                        rootView.translationY = max(0f, rootView.translationY + deltaY)
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragStartY = 0f
                tracking = false
                // Dismisses past 30% of the height, e.g. more than 300 px for a 1000 px tall view.
                if (rootView.translationY > rootView.height * 0.3f) {
                    // Threshold reached → dismiss
                    FragmentUtils.dismissSafely(fragment)
                } else if (rootView.translationY > 0) {
                    // Snap back
                    animating = true
                    // animating stays true for the 200 ms snap-back and blocks new DOWN events
                    // until the end action runs.
                    rootView.animate().translationY(0f).setDuration(200).withEndAction { clearAnimating() }.start()
                }
                return true
            }
        }
        return false
    }
}
