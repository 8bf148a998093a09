/*
 * Gson TypeToken capturing List<String?>?, allowing null list and null elements.
 */
package com.pelneren.moss.business.setting.api.bean

import com.google.gson.reflect.TypeToken

class StringListAltType : TypeToken<List<String?>?>()
