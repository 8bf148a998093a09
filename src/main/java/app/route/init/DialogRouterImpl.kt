/*
 * Implements the dialog router by handing each dialog URL to the RelinkHandler from
 * ServiceLocator, looked up again on every call.
 */
package app.route.init

import android.content.Context
import app.relink2.RelinkHandler
import service.ServiceBinding
import service.ServiceLocator
import ui.dialog.DialogRoutes

@ServiceBinding(DialogRoutes.Router::class)
class DialogRouterImpl : DialogRoutes.Router {
    override fun openDialog(context: Context, url: String) {
        ServiceLocator.get<RelinkHandler>().open(context, url)
    }
}
