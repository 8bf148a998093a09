/*
 * Gson TypeToken capturing ApmConfig?, keeping its type information at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.ApmConfig
import com.google.gson.reflect.TypeToken

class ApmConfigAltType : TypeToken<ApmConfig?>()
