package app.setting.provider

import service.ServiceLocator
import app.defaults.DefaultProvider
import app.setting.api.FeedbackIssue

class FeedbackIssuesProvider : DefaultProvider<FeedbackIssue> {

    /**
     * Feedback issues are read from the service registered as NoticeStateProvider, per call.
     */
    override fun provide(): FeedbackIssue {
        val list = ServiceLocator.load(NoticeStateProvider::class.java).feedbackIssues()
        return list
    }
}
