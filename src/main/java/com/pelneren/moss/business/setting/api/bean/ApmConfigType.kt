/*
 * Gson TypeToken capturing nullable ApmConfig as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.ApmConfig
import com.google.gson.reflect.TypeToken

class ApmConfigType : TypeToken<ApmConfig?>()
