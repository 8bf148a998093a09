/*
 * Gson TypeToken capturing nullable WatermarkRemovalRules for Gson deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.WatermarkRemovalRules
import com.google.gson.reflect.TypeToken

class WatermarkRemovalRulesType : TypeToken<WatermarkRemovalRules?>()
