/*
 * Gson TypeToken capturing VersionIntroBean?, keeping its type at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.VersionIntroBean
import com.google.gson.reflect.TypeToken

class SelriVexBeanAltType : TypeToken<VersionIntroBean?>()
