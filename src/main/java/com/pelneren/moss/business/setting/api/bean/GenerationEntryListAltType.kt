/*
 * Gson TypeToken capturing a nullable list of possibly-null GenerationEntry items.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.GenerationEntry
import com.google.gson.reflect.TypeToken

class GenerationEntryListAltType : TypeToken<List<GenerationEntry?>?>()
