/*
 * Gson TypeToken capturing non-null List<IdTextItem> for Gson deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import app.setting.provider.IdTextItem
import com.google.gson.reflect.TypeToken

class FeedbackOptionListType : TypeToken<List<IdTextItem>>()
