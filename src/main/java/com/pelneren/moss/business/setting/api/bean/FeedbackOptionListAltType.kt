/*
 * Gson TypeToken capturing a nullable list of possibly-null IdTextItem entries.
 */
package com.pelneren.moss.business.setting.api.bean

import app.setting.provider.IdTextItem
import com.google.gson.reflect.TypeToken

class FeedbackOptionListAltType : TypeToken<List<IdTextItem?>?>()
