/*
 * Gson TypeToken capturing VersionIntroBean?, keeping its type information at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.VersionIntroBean
import com.google.gson.reflect.TypeToken

class SelriVexBeanBackupType : TypeToken<VersionIntroBean?>()
