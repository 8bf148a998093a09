/*
 * Gson TypeToken capturing a non-null list of possibly-null AppealOption entries.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.AppealOption
import com.google.gson.reflect.TypeToken

class AppealOptionListAltType : TypeToken<List<AppealOption?>>()
