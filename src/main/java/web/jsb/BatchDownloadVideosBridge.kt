/*
 * Handles "batchDownloadVideos" by opening the video panel for a list of ids sent by the page. It
 * takes the activity currently in front rather than the bridge's own context. It returns quietly,
 * without a response, when the ids, that activity or its fragment manager are missing.
 */
package web.jsb

import app.bean.AgentInfo
import app.bean.VideoItem
import app.common.util.AppFrontBackHelper
import app.video.more.VideoMoreDialogArgs
import app.video.more.VideoDetailNavigator
import com.pelneren.moss.common.util.asFragmentActivity
import service.ServiceLocator
import web.jsb.params.BatchDownloadParams
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import kotlin.reflect.KClass

/**
 * 作品批量下载 Bridge ("batchDownloadVideos")
 */
class BatchDownloadVideosBridge : BridgeHandler<BatchDownloadParams> {

    override val name: String = "batchDownloadVideos"

    override val paramClass: KClass<BatchDownloadParams> get() = BatchDownloadParams::class

    override fun handle(context: BridgeContext, params: BatchDownloadParams?) {
        val ids = params?.ids ?: return
        val activity = AppFrontBackHelper.currentActivity?.asFragmentActivity() ?: return
        val fm = activity.supportFragmentManager ?: return

        ServiceLocator.get<VideoDetailNavigator>().openPanel(
            fm, VideoMoreDialogArgs(
                feedItemBeans = ids.map {
                    // Only the id is known here, so it fills both the video id and the AgentInfo
                    // id.
                    VideoItem(it, agentInfo = AgentInfo(id = it))
                },
                forceShowWithoutWaterMark = true
            )
        )
    }
}
