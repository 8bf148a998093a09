package app.analytics

import androidx.fragment.app.Fragment

/** Page tracking for the UI base layer. */
object Analytics {
    /**
     * The analytics SDK's page-view event, the one it records for a shown screen.
     */
    private const val PAGE_VIEW = "\$AppViewScreen"

    /** Reports a page view for the fragment's event host (its page name, params and model). */
    fun trackFragment(fragment: Fragment) {
        Event(PAGE_VIEW).trackFragment(fragment)
    }

    /** Reports an event that belongs to no page. */
    fun track(event: String, params: Map<String, Any?>) {
        Event(event, params).trackWithoutPage()
    }

    /** When each page-open timer ([startPage]) started, and the timings marked on it that are still due. */
    private val pageStarts = HashMap<String, Long>()
    private val dueTimings = HashSet<String>()

    /** Starts the timer of [category] (a page being opened). */
    fun startPage(category: String) {
        pageStarts[category] = android.os.SystemClock.elapsedRealtime()
    }

    /** Marks [name] as due on [category]'s timer: [recordDuration] reports it once. */
    fun markTiming(category: String, name: String) {
        dueTimings.add("$category/$name")
    }

    /**
     * Reports [name] under [category] with the time since the process started, in ms; on a started
     * page timer, the time since [startPage], once per [markTiming].
     */
    fun recordDuration(category: String, name: String) {
        val start = pageStarts[category]
        if (start != null && !dueTimings.remove("$category/$name")) return
        val duration = android.os.SystemClock.elapsedRealtime() - (start ?: android.os.Process.getStartElapsedRealtime())
        Event(category, mapOf("name" to name, "duration" to duration)).trackWithoutPage()
    }

    /** Reports an event that belongs to no page. */
    fun report(event: String, params: Map<String, Any?>) = track(event, params)
}
