package app.monitor

import androidx.fragment.app.Fragment

/**
 * Reports a web page's loading steps: each event carries the page's [getParams] and the time
 * since the monitor was made ([getDuration], ms), and is tracked on [getFragment]'s page.
 */
abstract class BaseWebMonitor {
    private val startedAt = System.currentTimeMillis()

    abstract fun getFragment(): Fragment?

    abstract fun setFragment(fragment: Fragment?)

    abstract fun getParams(): MutableMap<String, Any>

    fun getDuration(): Long = System.currentTimeMillis() - startedAt

    fun mergeParams(extra: Map<String, Any>): Map<String, Any> = getParams() + extra
}
