/*
 * Times how long a fragment stays resumed. navigate binds the fragment and, for each new view
 * lifecycle owner, hooks resume and pause: each resume schedules delayRunnable 2000 ms later on
 * the main handler and each pause cancels it, so onDelay fires only after two uninterrupted
 * resumed seconds.
 */
package app.ui

import androidx.fragment.app.Fragment
import app.common.util.MainHandler
import app.common.util.onPause
import app.common.util.onResume
import app.common.util.runOnceOnResume

class PageEventContext : Navigator {
    private var fragment: Fragment? = null

    private var resumeTime: Long = 0

    private var timerListener: TimerListener? = null

    private val delayRunnable: Runnable = Runnable {
        // A fragment that is not a FragmentHost reports timestamp 0 and is not reset.
        val host = fragment as? FragmentHost
        timerListener?.onDelay(host?.timestamp ?: 0L)
        host?.reset()
    }

    override fun Fragment.navigate() {
        this@PageEventContext.fragment = this
        timerListener = this as? TimerListener
        // 每次视图生命周期变化后重新绑定回调
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) {
                // Fires onTick only on the first resume of each view owner.
                owner.runOnceOnResume {
                    timerListener?.onTick()
                }
                owner.onPause {
                    MainHandler.get().removeCallbacks(delayRunnable)
                }
                owner.onResume {
                    resumeTime = System.currentTimeMillis()
                    MainHandler.get().postDelayed(delayRunnable, 2000L)
                }
            }
        }
    }
}
