package app.track

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * A page that tracking code follows: its page info and arguments, its host activity and view
 * lifecycle, and listeners of its hidden changes.
 */
interface HiddenChangeHost {
    val listeners: MutableList<Listener>

    fun getPageInfo(): PageInfo

    fun getArguments2(): Map<String, Any?>

    fun getHostActivity(): ComponentActivity?

    fun getViewLifecycleOwnerNonNull(): LifecycleOwner

    fun isAlive(): Boolean

    fun interface Listener {
        fun onHiddenChanged(hidden: Boolean)
    }
}
