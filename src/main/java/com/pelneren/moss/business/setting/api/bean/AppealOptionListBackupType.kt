/*
 * Gson TypeToken capturing List<AppealOption?>, keeping element nullability at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.AppealOption
import com.google.gson.reflect.TypeToken

class AppealOptionListBackupType : TypeToken<List<AppealOption?>>()
