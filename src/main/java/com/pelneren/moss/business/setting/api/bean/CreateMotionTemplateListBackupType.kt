/*
 * Gson TypeToken capturing List<CreateMotionTemplateItem?>?, allowing null list and elements.
 */
package com.pelneren.moss.business.setting.api.bean

import motion.CreateMotionTemplateItem
import com.google.gson.reflect.TypeToken

class CreateMotionTemplateListBackupType : TypeToken<List<CreateMotionTemplateItem?>?>()
