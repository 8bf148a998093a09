package com.pelneren.moss.common.util

import android.app.Activity
import app.common.util.MainHandler

/** Screen and thread helpers of the UI layer. */
object ScreenUtils {

    /** Runs [action] on the main thread: at once when already there, else posted. */
    fun runOnMainThread(action: () -> Unit) {
        MainHandler.runOnMain(action)
    }

    /** Finishes [activity] unless it is already finishing or destroyed. */
    fun finishActivitySafely(activity: Activity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
        }
    }
}
