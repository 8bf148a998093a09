package com.pelneren.moss.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.common.util.MainHandler
import app.common.util.runOnceOnResume

/** Fragment and dialog helpers that tolerate detached fragments and dead activities. */
object FragmentUtils {
    /** An Observer written as a lambda. */
    fun interface ObserverFunction<T> : Observer<T>

    /** Added, not being removed, and its activity is alive. */
    fun isAlive(fragment: Fragment): Boolean =
        fragment.isAdded && !fragment.isRemoving && !fragment.isDetached &&
            fragment.activity?.let { isContextAlive(it) } == true

    /** The fragment whose view holds [view], or null. */
    fun findFragment(view: android.view.View): Fragment? = view.findHostFragment()

    /** Runs [action] once the main thread is next idle, if the fragment is still alive then. */
    fun doOnIdle(fragment: Fragment, action: () -> Unit) {
        android.os.Looper.getMainLooper().queue.addIdleHandler {
            if (isAlive(fragment)) action()
            false
        }
    }

    fun isFragmentAttached(fragment: Fragment): Boolean = fragment.isAdded && fragment.context != null

    /** False for a finishing or destroyed activity; any other context counts as alive. */
    fun isContextAlive(context: Context): Boolean {
        var ctx: Context? = context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        return (ctx as? Activity)?.let { !it.isFinishing && !it.isDestroyed } ?: true
    }

    /** Dismisses the dialog on the main thread, then runs [onDismissed]. */
    fun dismissDialog(dialog: DialogFragment, onDismissed: () -> Unit) {
        MainHandler.runOnMain {
            dismissSafely(dialog)
            onDismissed()
        }
    }

    /** Dismisses the dialog if it is shown, allowing state loss. */
    fun dismissSafely(dialog: DialogFragment) {
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /** Finishes the activity [fragment] is attached to (its page); nothing when it is detached. */
    fun isUnavailable(fragment: Fragment): Boolean = !isAlive(fragment)

    fun isDetached(fragment: Fragment): Boolean = !isFragmentAttached(fragment)

    fun runOnReady(fragment: Fragment, action: () -> Unit) = fragment.runWhenReady(action)

    fun finish(fragment: Fragment) {
        fragment.activity?.finish()
    }

    /** Dismisses the dialog, allowing state loss. */
    fun dismiss(dialog: DialogFragment) = dismissSafely(dialog)

    /** The intent of the activity [fragment] is attached to. */
    fun activityIntent(fragment: Fragment): Intent = fragment.requireActivity().intent

    /** Runs [action] once, the next time [fragment] is resumed (at once if it is resumed now). */
    fun runOnResume(fragment: Fragment, action: () -> Unit) = fragment.runOnceOnResume(action)

    /** Closes the page [fragment] shows: its activity finishes. */
    fun closePage(fragment: Fragment) {
        fragment.activity?.finish()
    }

    fun close(fragment: Fragment) = closePage(fragment)

    /** Runs [action] with the fragment's activity, when it has one. */
    fun withActivity(fragment: Fragment, action: (android.app.Activity) -> Unit) {
        fragment.activity?.let(action)
    }

    /** Closes the page [fragment] shows, as [closePage] does. */
    fun closeFragment(fragment: Fragment) = closePage(fragment)
}
