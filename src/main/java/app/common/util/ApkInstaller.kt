package app.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.io.File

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

    /** Opens the store's page of [packageName] from [activity]; nothing happens without one or a store app. */
    fun openAppStore(activity: Activity?, packageName: String) {
        try {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            // No store app on this device: the dialog stays as it is.
        }
    }

    /** Opens [url] in whatever app views it (the browser); nothing happens without a context. */
    fun openUrl(context: Context?, url: String) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Hands the package at [path] (a file path or a URI) to the system installer.
     */
    fun install(activity: Activity, path: String) {
        // A file path goes out as a content URI of the app's FileProvider: from Android 7.0 a file
        // URI handed to another app makes startActivity throw.
        val uri = if (Uri.parse(path).scheme.isNullOrEmpty()) FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", File(path)) else Uri.parse(path)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    /**
     * Opens the app's launch (main) page over the pages above it, with the intent set up by
     * [config].
     */
    fun launchMain(context: Context, config: Intent.() -> Unit) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.config()
        context.startActivity(intent)
    }

    /** Whether [activity] is showing a dialog of its own now, so another one should wait. */
    fun isActivityBusy(activity: Activity): Boolean =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.any { it is DialogFragment && it.isAdded } == true
}
