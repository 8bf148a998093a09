/*
 * Tracks how long a fragment is visible by adding resume-to-pause and show-to-hide spans to a
 * running total. The paused flag stops onPause and hiding from counting the same span twice.
 * timestamp adds the open span while not paused.
 */
package app.ui

import androidx.fragment.app.Fragment
import app.common.util.MainHandler
import app.common.util.onPause
import app.common.util.onResume

/**
 * 停留时长上下文，负责跟踪 Fragment 可见状态并累计停留时长。
 */
class StayDurationContext : FragmentHost {

    private var startTime = 0L
    private var accumulatedDuration: Long = 0
    private var paused: Boolean = false

    /**
     * Example: with a total of 3000 ms, shown at 10000 and read at 12000, the result is 5000;
     * while paused it returns 3000.
     */
    override val timestamp: Long
        get() = if (!paused) {
            accumulatedDuration + System.currentTimeMillis() - firstHiddenTimestamp
        } else {
            accumulatedDuration
        }

    override fun setHiddenTimestamp(timestamp: Long) {
        startTime = timestamp
    }

    override val firstHiddenTimestamp: Long
        get() = startTime

    /**
     * Clears only the total; the start time and paused flag stay as they are, so an open span
     * keeps counting.
     */
    override fun reset() {
        accumulatedDuration = 0
    }

    override fun Fragment.setPauseEventDelay(pauseEventDelay: Long) {
        accumulatedDuration += pauseEventDelay
    }

    override fun Fragment.bindFragment() {
        // Posted to the main handler, so observation starts after the current message; each
        // non-null view lifecycle owner gets its own resume and pause hooks.
        MainHandler.handler.post {
            viewLifecycleOwnerLiveData.observe(this) {
                if (it != null) {
                    viewLifecycleOwner.onResume {
                        setHiddenTimestamp(System.currentTimeMillis())
                        paused = false
                    }
                    viewLifecycleOwner.onPause {
                        if (!paused) {
                            accumulatedDuration += System.currentTimeMillis() - firstHiddenTimestamp
                            paused = true
                        }
                    }
                }
            }
        }
    }

    override fun Fragment.setFragmentHidden(hidden: Boolean) {
        if (hidden) {
            if (!paused) {
                accumulatedDuration += System.currentTimeMillis() - firstHiddenTimestamp
                paused = true
            }
        } else {
            setHiddenTimestamp(System.currentTimeMillis())
            paused = false
        }
    }
}
