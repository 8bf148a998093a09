/*
 * Gson TypeToken capturing non-null List<TemplateCategory> for deserialization.
 */
package com.pelneren.moss.business.setting.api.bean

import template.TemplateCategory
import com.google.gson.reflect.TypeToken

class TemplateCategoryListType : TypeToken<List<TemplateCategory>>()
