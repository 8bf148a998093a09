package app.common.util

import android.os.Handler
import android.os.Looper

/** The main thread's Handler. */
object MainHandler {
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun get(): Handler = handler

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    /** Runs [action] now when called on the main thread, else posts it there. */
    fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }
}
