/*
 * Gson TypeToken capturing LoogConfig? for Gson deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.LoogConfig
import com.google.gson.reflect.TypeToken

class LooogConfigBackupType : TypeToken<LoogConfig?>()
