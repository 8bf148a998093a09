package web.jsb

import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import app.common.util.AppFrontBackHelper
import kotlin.reflect.KClass
import model.OpenVideoDetailParams
import page.parcel.ParentPage
import service.ServiceLocator
import video.VideoMoreLauncher
import video.VideoMoreParams

class OpenVideoDetailBridge(
    val page: String = "",
) : BridgeHandler<OpenVideoDetailParams> {
    override val name: String get() = "openVideoDetail"
    override val paramClass: KClass<OpenVideoDetailParams> get() = OpenVideoDetailParams::class

    override fun handle(ctx: BridgeContext, params: OpenVideoDetailParams?) {
        AppFrontBackHelper.getCurrentActivity() ?: return
        val videoInfo = params?.videoInfo ?: return
        val submitId = if (params.source == "assets") videoInfo.creationInfo?.submitId ?: "" else videoInfo.videoId
        ServiceLocator.load(VideoMoreLauncher::class.java).launch(
            ctx.context,
            VideoMoreParams(
                aigcVideoId = submitId,
                page = ParentPage(page),
                videoInfo = videoInfo,
                fromViewId = params.source.orEmpty(),
                position = params.position,
                autoPlay = params.autoPlay,
                index = params.index,
            ),
        )
    }
}
