package search

import android.content.Context

/** Opens the search screen (the home feed's search button). */
interface SearchRouter {
    fun openSearch(context: Context)
}
