/*
 * Gson TypeToken capturing List<BannerBean?>?, allowing null list and elements.
 */
package com.pelneren.moss.business.setting.api.bean

import banner.model.BannerBean
import com.google.gson.reflect.TypeToken

class HomeBannerListBackupType : TypeToken<List<BannerBean?>?>()
