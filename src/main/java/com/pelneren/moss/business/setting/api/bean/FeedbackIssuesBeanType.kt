/*
 * Gson TypeToken capturing nullable FeedbackIssue as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.FeedbackIssue
import com.google.gson.reflect.TypeToken

class FeedbackIssuesBeanType : TypeToken<FeedbackIssue?>()
