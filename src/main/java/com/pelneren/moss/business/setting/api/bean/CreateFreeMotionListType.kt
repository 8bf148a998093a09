/*
 * Gson TypeToken capturing non-null List<CreateFreeMotionItem> despite generic erasure.
 */
package com.pelneren.moss.business.setting.api.bean

import motion.CreateFreeMotionItem
import com.google.gson.reflect.TypeToken

class CreateFreeMotionListType : TypeToken<List<CreateFreeMotionItem>>()
