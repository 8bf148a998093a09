package ui.dialog

import android.content.Context

/** What a dialog opens a link through. */
object Navigation {

    /** Opens a URL or deep link. */
    interface UrlHandler {
        fun open(context: Context, url: String)
    }
}
