/*
 * Gson TypeToken capturing WatermarkRemovalRules?, keeping its type at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.WatermarkRemovalRules
import com.google.gson.reflect.TypeToken

class WatermarkRemovalRulesAltType : TypeToken<WatermarkRemovalRules?>()
