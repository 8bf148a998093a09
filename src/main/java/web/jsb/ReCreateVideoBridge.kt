/*
 * Handles reCreateVideo by opening the recreate page of the CreateFlow service with the page's
 * creationInfo.
 */
package web.jsb

import androidx.fragment.app.FragmentActivity
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import app.creation.CreateFlow
import kotlin.reflect.KClass
import model.ReCreateVideoParams
import service.ServiceLocator

class ReCreateVideoBridge : BridgeHandler<ReCreateVideoParams> {
    override val name: String get() = "reCreateVideo"
    override val paramClass: KClass<ReCreateVideoParams>? get() = ReCreateVideoParams::class

    override fun handle(ctx: BridgeContext, params: ReCreateVideoParams?) {
        val creationInfo = params?.creationInfo ?: return
        val createFlow = ServiceLocator.load(CreateFlow::class.java)
        // The page can only be opened from a FragmentActivity; any other context drops the call
        // with no reply.
        val act = ctx.context as? FragmentActivity
            ?: return
        createFlow.openRecreatePage(act, creationInfo, null)
    }
}
