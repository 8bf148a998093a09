/*
 * Gson TypeToken capturing List<GenerationEntry?>?, allowing null list and elements.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.GenerationEntry
import com.google.gson.reflect.TypeToken

class GenerationEntryListBackupType : TypeToken<List<GenerationEntry?>?>()
