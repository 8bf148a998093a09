/*
 * Supplies the default feedback issue by fetching NoticeStateProvider from ServiceLocator on each
 * call and returning its result.
 */
package app.setting.provider

import service.ServiceLocator
import defaults.DefaultProvider
import settingbean.FeedbackIssue

class FeedbackIssuesProvider : DefaultProvider<FeedbackIssue> {

    override fun provide(): FeedbackIssue {
        return ServiceLocator.get(NoticeStateProvider::class.java).provide()
    }
}
