/*
 * Gson TypeToken capturing a nullable list whose BannerBean elements may be null.
 */
package com.pelneren.moss.business.setting.api.bean

import banner.model.BannerBean
import com.google.gson.reflect.TypeToken

class HomeBannerListType : TypeToken<List<BannerBean?>?>()
