package app.ui.animator

import androidx.recyclerview.widget.DefaultItemAnimator

/** The list animator of the app's lists: rows fade in as they are added. */
class ListItemAnimator : DefaultItemAnimator()
