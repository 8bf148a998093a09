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

    /** Reports [name] under [category] with the time since the process started, in ms. */
    fun recordDuration(category: String, name: String) {
        val duration = android.os.SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime()
        Event(category, mapOf("name" to name, "duration" to duration)).trackWithoutPage()
    }
}
