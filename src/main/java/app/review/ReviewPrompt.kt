/*
 * Shows the Play in-app review flow as an activity show hook. show requests ReviewInfo
 * asynchronously. On success it tracks a view event, tagged with the current page name when an
 * event host provides one, then calls onShow and launches the review flow. Launch results and
 * ReviewException failures are only logged.
 */
package app.review

import android.app.Activity
import app.analytics.Event
import app.praise.ActivityShowHook
import service.ServiceBinding
import app.ui.ViewModelHost
import app.ui.findEventHost
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.pelneren.moss.common.util.isValidString
import log.Logger

/**
 * App评分入口
 */
@ServiceBinding(value = [ActivityShowHook::class])
class ReviewPrompt : ActivityShowHook {

    override fun show(activity: Activity, onShow: () -> Unit) {
        val reviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()
        // The listener fires once the request completes, so onShow is deferred until then rather
        // than run inside show.
        request.addOnCompleteListener { onReviewFlowComplete(onShow, reviewManager, activity, it) }
    }

    private fun onReviewFlowComplete(
        onShow: () -> Unit,
        reviewManager: ReviewManager,
        activity: Activity,
        request: Task<*>
    ) {
        if (request.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo = request.result as ReviewInfo
            Logger.d("PraiseDialog") { describeReviewInfo(reviewInfo) }
            val map = buildMap {
                // The page entry is added only when an event host is found whose page name passes
                // isValidString; otherwise the event map stays empty.
                activity.findEventHost { it.hasValidPage() }?.let {
                    put("page", it.pageName())
                }
            }
            Event("hailuo_review_alert_view", map).trackWithoutPage()
            // onShow runs before launchReviewFlow, so it fires even when Play decides not to
            // display the review dialog.
            onShow()
            val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { onLaunchReviewComplete(it) }
        } else if (request.exception is ReviewException) {
            request.exception?.printStackTrace()
            Logger.d("PraiseDialog") { describeReviewError(request.exception as ReviewException) }
        }
    }

    fun describeReviewInfo(reviewInfo: ReviewInfo): String {
        return "requestReview success, reviewInfo: ${reviewInfo}"
    }

    private fun ViewModelHost<*>.hasValidPage() = isValidString(pageName())

    private fun onLaunchReviewComplete(flow: Task<*>) {
        // The flow has finished; the result is only logged.
        Logger.d("PraiseDialog") { describeLaunchResult(flow) }
    }

    fun describeLaunchResult(flow: Task<*>): String {
        return "launchReview finished, success: ${flow.isSuccessful}, cancel: ${flow.isCanceled}, exception: ${flow.exception}"
    }

    fun describeReviewError(exception: ReviewException): String {
        return "requestReview failed, exception: ${exception}"
    }

}
