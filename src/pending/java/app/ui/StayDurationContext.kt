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
     * While visible, adds the time since the last start. With 3000 ms accumulated and a start 2000
     * ms ago, this returns 5000.
     */
    override fun getDuration(): Long {
        return if (!paused) {
            accumulatedDuration + System.currentTimeMillis() - getStartTime()
        } else {
            accumulatedDuration
        }
    }

    override fun setStartTime(time: Long) {
        startTime = time
    }

    override fun getStartTime(): Long = startTime

    /**
     * Clears only the accumulated total, so an unpaused span still counts from startTime.
     */
    override fun reset() {
        accumulatedDuration = 0
    }

    override fun Fragment.addDuration(duration: Long) {
        accumulatedDuration += duration
    }

    override fun Fragment.scheduleViewLifecycleObserve() {
        MainHandler.handler.post {
            // Hooks are added for each new view lifecycle owner, and a null owner is skipped.
            viewLifecycleOwnerLiveData.observe(this) {
                if (it != null) {
                    viewLifecycleOwner.onResume {
                        setStartTime(System.currentTimeMillis())
                        paused = false
                    }
                    viewLifecycleOwner.onPause {
                        // The paused guard stops a span being counted twice when both pause and
                        // hide fire.
                        if (!paused) {
                            accumulatedDuration += System.currentTimeMillis() - getStartTime()
                            paused = true
                        }
                    }
                }
            }
        }
    }

    override fun Fragment.onVisibilityChanged(hidden: Boolean) {
        if (hidden) {
            if (!paused) {
                accumulatedDuration += System.currentTimeMillis() - getStartTime()
                paused = true
            }
        } else {
            setStartTime(System.currentTimeMillis())
            paused = false
        }
    }
}
