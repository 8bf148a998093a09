package app.route.init

import android.content.Context

/** Sets up the app's routes once privacy, device id and user agent are ready; named by its route. */
interface RouteInitializer {
    fun getRouteName(): String

    fun init(context: Context)
}
