/*
 * Gson TypeToken capturing FeedbackIssue? for Gson deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.FeedbackIssue
import com.google.gson.reflect.TypeToken

class FeedbackIssuesBackupType : TypeToken<FeedbackIssue?>()
