/*
 * Gson TypeToken capturing List<IdTextItem?>?, allowing null list and elements.
 */
package com.pelneren.moss.business.setting.api.bean

import app.setting.provider.IdTextItem
import com.google.gson.reflect.TypeToken

class FeedbackOptionListBackupType : TypeToken<List<IdTextItem?>?>()
