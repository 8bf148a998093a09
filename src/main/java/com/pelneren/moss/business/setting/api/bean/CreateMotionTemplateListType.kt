/*
 * Gson TypeToken capturing non-null List<CreateMotionTemplateItem> despite generic erasure.
 */
package com.pelneren.moss.business.setting.api.bean

import motion.CreateMotionTemplateItem
import com.google.gson.reflect.TypeToken

class CreateMotionTemplateListType : TypeToken<List<CreateMotionTemplateItem>>()
