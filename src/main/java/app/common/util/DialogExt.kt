package app.common.util

import android.app.Dialog
import android.os.Build
import android.view.View

/** Keeps the dialog's window out of scrolling (long) screenshots. */
fun Dialog.disableLongScreenshot() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        window?.decorView?.scrollCaptureHint = View.SCROLL_CAPTURE_HINT_EXCLUDE_DESCENDANTS or View.SCROLL_CAPTURE_HINT_EXCLUDE
    }
}
