/*
 * Opens the search screen from any context, and is bound as the SearchRouter service.
 */
package com.pelneren.moss.business.search.impl.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pelneren.moss.business.search.impl.core.ui.SearchActivity
import search.SearchRouter
import service.ServiceBinding

@ServiceBinding(SearchRouter::class)
class SearchRouterImpl : SearchRouter {
    override fun openSearch(context: Context) {
        val intent = Intent(context, SearchActivity::class.java)
        // A context that is not an Activity has no task to launch into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start the activity from it.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
