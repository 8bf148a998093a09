/*
 * Handles jumpPage by opening the url on the current activity; a missing or blank url, or no
 * foreground activity, makes the call do nothing.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import app.common.util.AppFrontBackHelper
import kotlin.reflect.KClass
import model.JumpPageParams
import app.relink2.RelinkHandler
import service.ServiceLocator

class JumpPageBridge : BridgeHandler<JumpPageParams> {
    override val name: String = "jumpPage"
    override val paramClass: KClass<JumpPageParams> get() = JumpPageParams::class

    override fun handle(ctx: BridgeContext, params: JumpPageParams?) {
        val url = params?.url?.takeIf { it.isNotBlank() } ?: return
        val activity = AppFrontBackHelper.currentActivity ?: return
        // A true result means the url was already opened as a nested web link, so the
        // RelinkHandler fallback is skipped.
        if (WebFileDownloader.openWebUrl(activity, url)) return
        ServiceLocator.load(RelinkHandler::class.java).open(activity, url)
    }
}
