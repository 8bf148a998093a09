/*
 * Gson TypeToken capturing nullable ApmConfig for Gson deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.ApmConfig
import com.google.gson.reflect.TypeToken

class ApmConfigBackupType : TypeToken<ApmConfig?>()
