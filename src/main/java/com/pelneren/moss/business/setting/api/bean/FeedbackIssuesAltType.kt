/*
 * Gson TypeToken capturing nullable FeedbackIssue, keeping its type at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.FeedbackIssue
import com.google.gson.reflect.TypeToken

class FeedbackIssuesAltType : TypeToken<FeedbackIssue?>()
