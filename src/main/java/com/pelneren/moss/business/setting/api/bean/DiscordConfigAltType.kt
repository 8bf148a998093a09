/*
 * Gson TypeToken capturing DiscordConfig?, keeping its type information at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.DiscordConfig
import com.google.gson.reflect.TypeToken

class DiscordConfigAltType : TypeToken<DiscordConfig?>()
