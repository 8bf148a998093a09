/*
 * Gson TypeToken capturing nullable WatermarkRemovalRules as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.WatermarkRemovalRules
import com.google.gson.reflect.TypeToken

class WatermarkRulesType : TypeToken<WatermarkRemovalRules?>()
