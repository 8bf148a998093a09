/*
 * Gson TypeToken capturing nullable LoogConfig as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.LoogConfig
import com.google.gson.reflect.TypeToken

class LooogConfigType : TypeToken<LoogConfig?>()
