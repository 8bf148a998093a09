/*
 * Routes video-detail navigation to concrete screens. It opens the detail activity after starting
 * page timing, shows the template info dialog, and picks between the download-only panel and the
 * full more panel. For "assets" image items, the arguments are rewrapped so the detail page gets
 * an outer image item that holds the original as its only list entry.
 */
package app.videodetail.bridge

import app.analytics.Analytics
import android.content.Context
import androidx.fragment.app.FragmentManager
import app.bean.MediaType
import app.bean.VideoItem
import app.detail.videomore.DetailVideoDownloadDialog
import app.detail.videomore.DetailVideoMoreDialog
import app.video.more.VideoDetailArgs
import app.video.more.VideoDetailNavigator
import app.video.more.VideoMoreDialogArgs
import app.video.more.VideoMoreInfo
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import detail.template.TemplateCardDialogHandler
import service.ServiceBinding

@ServiceBinding(VideoDetailNavigator::class)
class VideoDetailNavigatorImpl : VideoDetailNavigator {
    override fun openVideoDetail(context: Context, args: VideoDetailArgs) {
        // These are recorded before the activity starts, so the timings for rd_page_open_result
        // begin at this call.
        Analytics.startPage("rd_page_open_result")
        Analytics.markTiming("rd_page_open_result", "tti_duration")
        Analytics.markTiming("rd_page_open_result", "lcp_duration")

        val argsNew = when {
            args.source != "assets" -> args
            // Example: an assets IMAGE item whose agent userId is "u1" becomes an outer IMAGE item
            // built from "u1", with videoList [original] and args.userId "u1". A missing agent
            // gives empty strings, and a missing item falls back to VideoItem(itemId).
            args.videoItem?.mediaType == MediaType.IMAGE -> {
//                需要包裹多一层
                args.copy(
                    userId = args.videoItem?.agentInfo?.userId ?: "",
                    videoItem = VideoItem(
                        args.videoItem?.agentInfo?.userId ?: "",
                        videoList = listOf(
                            args.videoItem ?: VideoItem(args.itemId)
                        ),
                        // The outer item stands for the image on the page: the more menu reads its type and picture.
                        mediaType = MediaType.IMAGE,
                        video = args.videoItem?.video,
                    ),
                )
            }

            else -> args
        }
        VideoDetailActivity.start(context, argsNew)
    }

    override fun showInfoDialog(info: VideoMoreInfo, onFinish: () -> Unit) {
        TemplateCardDialogHandler.showTemplateCardDialog(info, onFinish)
    }

    override fun openPanel(fragmentManager: FragmentManager, args: VideoMoreDialogArgs) {
        // The download-only panel is its own dialog.
        if (args.onlyShowDownload) DetailVideoDownloadDialog.show(fragmentManager, args) else DetailVideoMoreDialog.show(fragmentManager, args)
    }

}
