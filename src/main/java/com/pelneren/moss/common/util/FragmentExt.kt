package com.pelneren.moss.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.common.util.runOnceOnResume
import androidx.fragment.app.DialogFragment
import account.event.LogoutFrom
import app.account.AccountManager
import android.content.ClipData
import android.content.ClipboardManager
import app.common.util.ApkInstaller
import app.common.util.AppFrontBackHelper
import java.io.File

/** The fragment whose view holds this view, or null when it is not inside a fragment. */
fun View.findHostFragment(): Fragment? = try {
    FragmentManager.findFragment<Fragment>(this)
} catch (e: IllegalStateException) {
    null
}

/** The activity's support FragmentManager; null for an activity that has none. */
fun Activity.fragmentManagerOrNull(): FragmentManager? = (this as? FragmentActivity)?.supportFragmentManager

/** The FragmentActivity this context is or wraps; null when there is none. */
fun Context.asFragmentActivity(): FragmentActivity? {
    var ctx: Context? = this
    while (ctx !is FragmentActivity && ctx is ContextWrapper) ctx = ctx.baseContext
    return ctx as? FragmentActivity
}

/** The activity this context is or wraps; null when there is none. */
fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    while (ctx !is Activity && ctx is ContextWrapper) ctx = ctx.baseContext
    return ctx as? Activity
}

/** Whether the activity is neither finishing nor destroyed. */
fun Activity.isAlive(): Boolean = !isFinishing && !isDestroyed

/** Whether the fragment is added and its activity alive. */
fun Fragment.isFragmentAlive(): Boolean = FragmentUtils.isAlive(this)

/** Runs [action] after the fragment's view has been laid out, if the fragment is still alive. */
fun Fragment.runWhenReady(action: () -> Unit) {
    val v = view ?: return
    v.post { if (isFragmentAlive()) action() }
}

/** Runs [action] now when the fragment is resumed, otherwise on its next resume. */
fun Fragment.runWhenResumed(action: () -> Unit) {
    if (isResumed) action() else runOnceOnResume(action)
}

/** Runs [action] on the fragment's view once it is attached (dropped when there is no view). */
fun Fragment.postOnView(action: () -> Unit) {
    view?.post(action)
}

/** Dismisses the dialog unless its fragment manager already saved its state (then it is left alone). */
fun DialogFragment.safeDismiss() {
    if (isAdded && !parentFragmentManager.isStateSaved) dismiss()
}

/** Dismisses the dialog if it is shown, allowing state loss. */
fun DialogFragment.dismissSafely() = FragmentUtils.dismissSafely(this)

/** The same as [dismissSafely] (the name some callers use). */
fun DialogFragment.safeDismissAllowingStateLoss() = dismissSafely()

/** Whether [fragment] is added, not leaving, and its activity alive. */
fun isAlive(fragment: Fragment): Boolean = FragmentUtils.isAlive(fragment)

/** Runs [action] once this fragment's view is created (at once when it already is). */
fun Fragment.whenViewCreated(action: () -> Unit) {
    if (view != null) return action()
    viewLifecycleOwnerLiveData.observe(this, object : androidx.lifecycle.Observer<androidx.lifecycle.LifecycleOwner?> {
        override fun onChanged(value: androidx.lifecycle.LifecycleOwner?) {
            if (value == null) return
            viewLifecycleOwnerLiveData.removeObserver(this)
            action()
        }
    })
}

/**
 * Logs the user out on this device (a no-op when that already happened) and closes the page that
 * [fragment] is on, so the app is back on its logged-out screens.
 */
fun logout(fragment: Fragment) {
    AccountManager.logoutLocal(LogoutFrom.Manual)
    fragment.activity?.finish()
}

/** Puts [text] on the clipboard as plain text. */
fun Context.copyToClipboard(text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * Hands this apk file to the system installer from the activity in front; [onResult] hears whether
 * the installer could be started.
 */
fun File.installApk(onResult: (Boolean) -> Unit) {
    val activity = AppFrontBackHelper.currentActivity
    val started = activity != null && runCatching { ApkInstaller.install(activity, absolutePath) }.isSuccess
    onResult(started)
}

/** Whether a dialog can be shown over this fragment now: it is alive and its state not saved. */
val Fragment.isSafeToShow: Boolean
    get() = isFragmentAlive() && !childFragmentManager.isStateSaved

/** The text of this string resource, in the application's context. */
fun Int.string(): String = resourceString()

fun android.view.View.visible() {
    visibility = android.view.View.VISIBLE
}

fun android.view.View.gone() {
    visibility = android.view.View.GONE
}

/** Closes the fragment's page: its back-stack entry, or its activity when it has none. */
fun Fragment.popBack() {
    if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else activity?.finish()
}

fun resString(@androidx.annotation.StringRes id: Int): String = ColorUtils.getString(id)

/** [block]'s value, or null when it throws. */
inline fun <T> safeCall(block: () -> T): T? = runCatching(block).getOrNull()

fun Fragment.toast(text: String) = ColorUtils.showToast(text)
