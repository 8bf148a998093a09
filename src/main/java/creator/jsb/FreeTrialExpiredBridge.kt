/*
 * Forwards the page's free-trial-expired notice to the default EventBus as a FreeTrialExpiredEvent
 * carrying its message.
 */
package creator.jsb

import app.creator.request.FreeTrialExpiredReq
import creator.event.FreeTrialExpiredEvent
import org.greenrobot.eventbus.EventBus
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import kotlin.reflect.KClass

/**
 * 免费权益到期
 */
class FreeTrialExpiredBridge : BridgeHandler<FreeTrialExpiredReq> {
    override val name: String = "freeTrialExpired"

    override val paramClass: KClass<FreeTrialExpiredReq> get() = FreeTrialExpiredReq::class

    override fun handle(bridgeContext: BridgeContext, param: FreeTrialExpiredReq?) {
        val eventBus = EventBus.getDefault()
        // Nothing is posted when the param or its message is null, and no response is sent in any
        // case.
        param?.message?.also { eventBus.post(FreeTrialExpiredEvent(it)) }
    }

}
