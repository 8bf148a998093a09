package app.router.handler

import android.content.Context
import android.net.Uri

/** Opens one kind of the app's links; returns whether it took [uri]. */
interface RouteHandler {
    fun handle(context: Context, uri: Uri): Boolean
}
