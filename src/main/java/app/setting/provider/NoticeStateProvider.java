/*
 * Narrows DefaultProvider to supplying a FeedbackIssue value, adding no members of its own.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import settingbean.FeedbackIssue;

public interface NoticeStateProvider extends DefaultProvider<FeedbackIssue> {
}
