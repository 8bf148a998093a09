/*
 * Gson TypeToken capturing a nullable list of possibly-null CreateMotionTemplateItem entries.
 */
package com.pelneren.moss.business.setting.api.bean

import motion.CreateMotionTemplateItem
import com.google.gson.reflect.TypeToken

class CreateMotionTemplateListAltType : TypeToken<List<CreateMotionTemplateItem?>?>()
