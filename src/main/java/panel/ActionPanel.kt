package panel

import android.view.View

/** The panel of a page's action buttons (like, download, more) that the page's interactions update. */
interface ActionPanel {
    val root: View
}
