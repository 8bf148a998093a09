/*
 * Gson TypeToken capturing a nullable list of possibly-null BannerBean entries.
 */
package com.pelneren.moss.business.setting.api.bean

import banner.model.BannerBean
import com.google.gson.reflect.TypeToken

class HomeBannerListAltType : TypeToken<List<BannerBean?>?>()
