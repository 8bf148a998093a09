/*
 * Gson TypeToken capturing a nullable list with possibly-null GenerationEntry elements.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.GenerationEntry
import com.google.gson.reflect.TypeToken

class GenerationEntryListType : TypeToken<List<GenerationEntry?>?>()
