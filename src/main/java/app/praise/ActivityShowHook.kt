package app.praise

import android.app.Activity

/**
 * By default onShow is never invoked; implementations decide whether to call it.
 */
interface ActivityShowHook {
    // Does nothing unless an implementation overrides it.
    fun show(activity: Activity, onShow: () -> Unit) {}
}
