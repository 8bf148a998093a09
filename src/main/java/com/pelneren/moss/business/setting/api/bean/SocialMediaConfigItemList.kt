/*
 * Gson TypeToken capturing a nullable list of SocialMedia entries.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.SocialMedia
import com.google.gson.reflect.TypeToken

class SocialMediaConfigItemList : TypeToken<List<SocialMedia>?>()
