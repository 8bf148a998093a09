package app.route.init

import android.content.Context
import claymore.DefaultServiceBinding

/**
 * Default binding with an empty route name; init does nothing.
 */
@DefaultServiceBinding(RouteInitTask::class)
class DefaultDialogRouteInit : RouteInitTask {
    override fun getRouteName(): String {
        return ""
    }

    override fun init(context: Context) {
    }
}
