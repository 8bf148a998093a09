/*
 * Gson TypeToken capturing HttpDns?, keeping its type information at runtime.
 */
package com.pelneren.moss.business.setting.api.bean

import com.google.gson.reflect.TypeToken
import network.manager.HttpDns

class HttpDnsConfigAltType : TypeToken<HttpDns?>()
