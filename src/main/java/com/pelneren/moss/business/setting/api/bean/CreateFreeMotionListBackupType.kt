/*
 * Gson TypeToken capturing List<CreateFreeMotionItem?>?, allowing null list and elements.
 */
package com.pelneren.moss.business.setting.api.bean

import motion.CreateFreeMotionItem
import com.google.gson.reflect.TypeToken

class CreateFreeMotionListBackupType : TypeToken<List<CreateFreeMotionItem?>?>()
