/*
 * Runs the image-replacement flow for OptReferImageBridge as a suspend routine. It waits for the
 * disclaimer agreement, then opens image selection and writes the chosen image into the bridge's
 * image view model.
 */
package creator.jsb

import event.EventModel
import androidx.fragment.app.FragmentActivity
import app.creation.CreateFlow
import app.creator.request.OptImageReq
import app.generation.SelectImageParam
import creator.util.awaitDisclaimerAgreement
import log.LogChannel
import log.Logger
import service.ServiceLocator

internal class DoChooseCoroutine(
    private val req: OptImageReq,
    private val bridge: OptReferImageBridge,
    private val host: FragmentActivity
) {
    suspend fun run() {
        val type = req.typeValue
        // Suspends until the agreement result is known; when it is false, nothing further happens.
        val grant = awaitDisclaimerAgreement(type, bridge.fragment)
        Logger.info(LogChannel, "creator_jsb") { "OptReferImageBridge doChoose change grant:$grant " }
        if (grant) {
            // Only the first entry of the request's image list is used, so that its reference
            // fields can be copied onto the replacement; this is null when the list is null or
            // empty.
            val value = req.imageListValue?.getOrNull(0)
            Logger.log("creator_jsb") { "change image origin:$value" }
            val flow = ServiceLocator.get(CreateFlow::class.java)
            flow.selectImage(
                param = SelectImageParam(req.typeValue, req.typeValue.supportBrariTor()),
                activity = host,
                eventModel = EventModel(bridge.fragment.pageName()),
            ) {
                Logger.info(LogChannel, "creator_jsb") { "OptReferImageBridge doChoose change result:$it" }
                // A failed selection leaves the view model unchanged.
                if (it.isSuccess) {
                    // keep the original entry's reference settings on the newly chosen image
                    bridge.imageViewModel.updateImageData(
                        it.data!!.copy(
                            referType = value?.referType,
                            referStrength = value?.referStrength,
                            referDesc = value?.referDesc
                        )
                    )
                }
            }
        }
    }
}
