/*
 * Gson TypeToken capturing List<SocialMedia>?, so the list may be absent.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.SocialMedia
import com.google.gson.reflect.TypeToken

class SocialMediaConfigListAltType : TypeToken<List<SocialMedia>?>()
