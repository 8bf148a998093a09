/*
 * Gson TypeToken capturing a nullable list of TemplateCategory items.
 */
package com.pelneren.moss.business.setting.api.bean

import template.TemplateCategory
import com.google.gson.reflect.TypeToken

class TemplateCategoryItemList : TypeToken<List<TemplateCategory>?>()
