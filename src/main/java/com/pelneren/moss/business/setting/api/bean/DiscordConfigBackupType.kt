/*
 * Gson TypeToken capturing nullable DiscordConfig for Gson deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.DiscordConfig
import com.google.gson.reflect.TypeToken

class DiscordConfigBackupType : TypeToken<DiscordConfig?>()
