package app.ui

import androidx.fragment.app.Fragment

/**
 * Timing comes back as long values from timestamp and firstHiddenTimestamp.
 */
interface FragmentHost {
    fun Fragment.setFragmentHidden(hidden: Boolean)
    val timestamp: Long
    val firstHiddenTimestamp: Long
    fun Fragment.bindFragment()
    fun setHiddenTimestamp(timestamp: Long)
    fun Fragment.setPauseEventDelay(pauseEventDelay: Long)
    fun reset()
}
