/*
 * Gson TypeToken capturing a non-null list with possibly-null AppealOption elements.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.AppealOption
import com.google.gson.reflect.TypeToken

class AppealOptionListType : TypeToken<List<AppealOption?>>()
