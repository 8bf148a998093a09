/*
 * Decides whether to show the template card dialog for a video. showTemplateCardDialog turns a
 * request away while another is in flight, checks the activity back stack, and fetches the video
 * detail on the IO dispatcher. It then hands the dialog to AppFrontBackHelper.runOnForeground for
 * the current activity. The shared dialogShowing flag spans the whole request, and the fetch time
 * becomes the dialog's adLoadCost.
 */
package detail.template

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import app.bean.VideoItem
import app.common.util.AppFrontBackHelper
import app.common.util.install
import app.insert.InsertIds
import app.video.more.VideoMoreInfo as TemplateCardInfo
import business.detail.repo.DetailRepo
import com.pelneren.moss.common.util.isAlive as isSafeForUI
import coroutine.AppDispatchers
import org.greenrobot.eventbus.EventBus
import home.action.ActionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import network.result.isSuccess
import service.ServiceLocator

/**
 * 模板卡片弹窗拉起流程控制
 */
object TemplateCardDialogHandler {
    /**
     * Set once a request passes the guard and cleared after its fetch and hand-off, whether or not
     * a dialog was shown; requests arriving in that span are turned away.
     */
    private var dialogShowing: Boolean = false

    // true when every activity still alive in the stack is one of the listed entry pages
    private fun isBackStackSafe(): Boolean {
        val safeActivity = listOf(
            "MainSplashActivity",
            "RouteActivity"
        )

        // Entries whose get() returns null are skipped, so an empty or fully cleared stack counts
        // as safe; one other named activity makes it false.
        val activityStack = AppFrontBackHelper.getActivities()
        for (activity in activityStack) {
            val simpleName = activity.get()?.javaClass?.simpleName
            if (simpleName != null && simpleName !in safeActivity) {
                return false
            }
        }
        return true
    }

    private fun postTemplateList(templateCardInfo: TemplateCardInfo) {
        val templates = templateCardInfo.insertIds
        if (!templates.isNullOrEmpty()) {
            EventBus.getDefault().post(InsertIds(templates))
        }
    }

    fun showTemplateCardDialog(info: TemplateCardInfo, onFinish: () -> Unit) {
        val videoId = info.videoId
        val source = info.source
        CoroutineScope(AppDispatchers.main()).launch {
            // There is no suspension between this check and setting dialogShowing, and onFinish
            // still runs for a rejected request.
            if (TemplateCardDialog.popupShowing || dialogShowing) {
                onFinish()
                return@launch
            }

            dialogShowing = true
            // When the stack holds only entry pages, the else branch first calls install() on the
            // current activity; otherwise both branches follow the same steps.
            val needLaunchMain = isBackStackSafe()
            Logger.info("DetailImpl") { "needLaunchMain:$needLaunchMain" }
            if (!needLaunchMain) {
                // onFinish runs before the fetch, so the caller is released without waiting for
                // the network.
                onFinish()
                val videoInfo = withContext(AppDispatchers.io()) {
                    fetchVideoDetail(videoId)
                }
                // The dialog needs both a successful fetch and isConsumed() true from the
                // ActionHandler; otherwise nothing is shown.
                if (videoInfo != null && ServiceLocator.get(ActionHandler::class.java).isConsumed()) {
                    AppFrontBackHelper.runOnForeground {
                        showCardDialog(
                            AppFrontBackHelper.currentActivity,
                            videoInfo.first,
                            source,
                            videoInfo.second
                        )
                        postTemplateList(info)
                    }
                }
            } else {
                AppFrontBackHelper.currentActivity?.let {
                    it.install()
                }
                onFinish()
                val videoInfo = withContext(AppDispatchers.io()) {
                    fetchVideoDetail(videoId)
                }
                if (videoInfo != null && ServiceLocator.get(ActionHandler::class.java).isConsumed()) {
                    AppFrontBackHelper.runOnForeground {
                        showCardDialog(
                            AppFrontBackHelper.currentActivity,
                            videoInfo.first,
                            source,
                            videoInfo.second
                        )
                        postTemplateList(info)
                    }
                }
            }
            dialogShowing = false
        }
    }

    private suspend fun fetchVideoDetail(videoId: String): Pair<VideoItem, Long>? =
        withContext(AppDispatchers.io()) {
            // The Long paired with the item is the fetch time in milliseconds: a start of 1000 and
            // an end of 1250 give 250, which is later passed as adLoadCost.
            val start = System.currentTimeMillis()
            val result = DetailRepo.fetchVideoDetailById(videoId, source = "template")
            // The item is null when the result is null, is not a success, or carries no video;
            // each case leads to the logged null return.
            val item =
                if (result?.isSuccess == true) {
                    result?.data?.video
                } else {
                    null
                }
            if (item != null) {
                item to (System.currentTimeMillis() - start)
            } else {
                Logger.info("DetailImpl") { "fetch fetchVideoDetailById error video" }
                null
            }
        }

    private fun showCardDialog(activity: Activity?, videoItem: VideoItem?, source: String?, adLoadCost: Long) {
        // A null activity, or one that is not an AppCompatActivity, ends the call silently, since
        // the dialog needs supportFragmentManager.
        val ac = activity as? AppCompatActivity ?: return
        Logger.info("DetailImpl") { "before show TemplateCardDialog isSafeForUI:${ac.isSafeForUI()}" }
        if (ac.isSafeForUI()) {
            TemplateCardDialog.show(ac.supportFragmentManager, videoItem, source, adLoadCost)
        }
    }
}
