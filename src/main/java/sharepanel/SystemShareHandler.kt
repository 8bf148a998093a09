package sharepanel

import android.app.Activity
import service.ServiceBinding
import share2.ShareModel
import share2.ShareType

/**
 * The "more" target: the share proxy page has already handed the content to the system's share
 * sheet, so the page stays until the user comes back from it.
 */
@ServiceBinding(SharePanelHandler::class)
class SystemShareHandler : SharePanelHandler {
    override fun supportedTypes(): List<ShareType> = listOf(ShareType.MORE)

    override fun handleShare(activity: Activity, model: ShareModel, listener: SharePanelListener): Boolean = true
}
