/*
 * Handles the page's optReferImage bridge call for the create fragment. handle logs the request
 * and answers -1 when the parameters did not parse or the fragment has no activity. Otherwise it
 * either opens the preview through the CreateFlow service or runs a DoChooseCoroutine in the
 * fragment's lifecycle scope, which is cancelled when the fragment is destroyed.
 */
package creator.jsb

import androidx.lifecycle.lifecycleScope
import app.creation.CreateFlow
import app.creator.request.OptImageReq
import app.generation.SelectImageParam
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment
import creator.viewmodel.CreatorViewModel
import kotlinx.coroutines.launch
import log.LogChannel
import log.Logger
import service.ServiceLocator
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse
import kotlin.reflect.KClass

/**
 * The page's reference-image action: "change" picks a new picture (through the disclaimer and the
 * image sheets, [DoChooseCoroutine]), "preview" opens the page's pictures at [OptImageReq.index].
 */
class OptReferImageBridge(val fragment: VideoCreateFragment) : BridgeHandler<OptImageReq> {
    override val name: String = "optReferImage"

    override val paramClass: KClass<OptImageReq> get() = OptImageReq::class

    /** The view model the chosen picture is handed to. */
    val imageViewModel: CreatorViewModel get() = fragment.viewModel

    /**
     * The activity is read once and checked here, so both branches below can pass it on without
     * another null check.
     */
    override fun handle(ctx: BridgeContext, params: OptImageReq?) {
        Logger.info(LogChannel, "creator_jsb") { "OptReferImageBridge call data:$params" }
        val activity = fragment.activity
        if (params == null || activity == null) {
            ctx.respond(BridgeResponse(-1, errMsg = "param parse error"))
            return
        }
        // Only the exact scene string preview opens the preview. Every other scene, null included,
        // starts choosing a new picture.
        when (params.scene) {
            // A missing index opens the first picture, and a missing image list becomes an empty
            // one.
            SCENE_PREVIEW -> ServiceLocator.get(CreateFlow::class.java).previewImage(
                activity, params.index ?: 0, params.imageList.orEmpty(), SelectImageParam(params.type)
            )
            else -> fragment.lifecycleScope.launch { DoChooseCoroutine(params, this@OptReferImageBridge, activity).run() }
        }
    }

    companion object {
        const val SCENE_PREVIEW = "preview"
    }
}
