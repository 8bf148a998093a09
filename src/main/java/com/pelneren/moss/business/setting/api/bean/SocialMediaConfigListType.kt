/*
 * Gson TypeToken capturing non-null List<SocialMedia> despite generic erasure.
 */
package com.pelneren.moss.business.setting.api.bean

import settingbean.SocialMedia
import com.google.gson.reflect.TypeToken

class SocialMediaConfigListType : TypeToken<List<SocialMedia>>()
