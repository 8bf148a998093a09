/*
 * Gson TypeToken capturing LoogConfig?, keeping its type information at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.LoogConfig
import com.google.gson.reflect.TypeToken

class LooogConfigAltType : TypeToken<LoogConfig?>()
