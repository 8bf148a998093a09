/*
 * Handles openVideoDetail by building VideoDetailArgs from the page's videoInfo and opening the
 * detail screen through the VideoDetailNavigator service, tagged with the page name given at
 * construction.
 */
package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import app.common.util.AppFrontBackHelper
import kotlin.reflect.KClass
import model.OpenVideoDetailParams
import page.parcel.ParentPage
import service.ServiceLocator
import app.video.more.VideoDetailArgs
import app.video.more.VideoDetailNavigator

class OpenVideoDetailBridge(
    val page: String = "",
) : BridgeHandler<OpenVideoDetailParams> {
    override val name: String get() = "openVideoDetail"
    override val paramClass: KClass<OpenVideoDetailParams> get() = OpenVideoDetailParams::class

    override fun handle(ctx: BridgeContext, params: OpenVideoDetailParams?) {
        // Bails out when no activity is in the foreground, even though the navigator is then given
        // ctx.context rather than that activity.
        AppFrontBackHelper.currentActivity ?: return
        val videoInfo = params?.videoInfo ?: return
        // For source assets the item id is the agent id, or an empty string if absent; for any
        // other source, null included, it is the video id.
        val submitId = if (params.source == "assets") videoInfo.agentInfo?.id ?: "" else videoInfo.videoId
        ServiceLocator.load(VideoDetailNavigator::class.java).openVideoDetail(
            ctx.context,
            VideoDetailArgs(
                itemId = submitId,
                parentPage = ParentPage(page),
                videoItem = videoInfo,
                source = params.source.orEmpty(),
            ),
        )
    }
}
