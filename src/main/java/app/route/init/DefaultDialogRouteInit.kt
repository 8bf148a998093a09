/*
 * Registers a RouteInitializer with an empty route name whose init does nothing.
 */
package app.route.init

import android.content.Context
import service.ServiceBinding2

@ServiceBinding2(RouteInitializer::class)
class DefaultDialogRouteInit : RouteInitializer {
    override fun getRouteName(): String {
        return ""
    }

    override fun init(context: Context) {
    }
}
