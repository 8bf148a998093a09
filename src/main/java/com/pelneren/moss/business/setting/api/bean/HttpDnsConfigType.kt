/*
 * Gson TypeToken subclass capturing nullable HttpDns as a runtime Type.
 */
package com.pelneren.moss.business.setting.api.bean

import com.google.gson.reflect.TypeToken
import network.manager.HttpDns

class HttpDnsConfigType : TypeToken<HttpDns?>()
