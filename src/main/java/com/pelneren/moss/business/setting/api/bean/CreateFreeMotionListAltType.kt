/*
 * Gson TypeToken capturing a nullable list of possibly-null CreateFreeMotionItem entries.
 */
package com.pelneren.moss.business.setting.api.bean

import motion.CreateFreeMotionItem
import com.google.gson.reflect.TypeToken

class CreateFreeMotionListAltType : TypeToken<List<CreateFreeMotionItem?>?>()
