/*
 * Gson TypeToken capturing a nullable list whose String elements may be null.
 */
package com.pelneren.moss.business.setting.api.bean

import com.google.gson.reflect.TypeToken

class StringListType : TypeToken<List<String?>?>()
