package ui.dialog

import android.content.Context

/** Dialog routes: a dialog opened by its route URL. */
interface DialogRoutes {
    interface Router {
        fun openDialog(context: Context, url: String)
    }
}
