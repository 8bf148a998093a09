/*
 * Gson TypeToken capturing nullable VersionIntroBean as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.VersionIntroBean
import com.google.gson.reflect.TypeToken

class SelriVexBeanType : TypeToken<VersionIntroBean?>()
