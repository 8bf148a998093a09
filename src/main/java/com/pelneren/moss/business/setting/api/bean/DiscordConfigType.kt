/*
 * Gson TypeToken capturing nullable DiscordConfig as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.DiscordConfig
import com.google.gson.reflect.TypeToken

class DiscordConfigType : TypeToken<DiscordConfig?>()
