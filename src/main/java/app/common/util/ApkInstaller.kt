package app.common.util

import android.app.Activity

/** App-level actions started from a page. */
object ApkInstaller {
    /** Key of the event name in the intent that [sendEvent] starts. */
    const val EXTRA_EVENT = "app_event"

    /**
     * Sends an app-level event from [activity] by starting the app's launch (main) page with the
     * event name, e.g. "JUMP_TO_MAIN_FROM_FINISH" when a page that should return to the main page
     * finishes.
     */
    fun sendEvent(activity: Activity, event: String) {
        val intent = activity.getLaunchIntentForApp() ?: return
        intent.putExtra(EXTRA_EVENT, event)
        activity.startActivity(intent)
    }
}
