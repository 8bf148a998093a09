/*
 * Gson TypeToken capturing non-null List<TemplateCategory> despite generic erasure.
 */
package com.pelneren.moss.business.setting.api.bean

import template.TemplateCategory
import com.google.gson.reflect.TypeToken

class TemplateCategoryListAltType : TypeToken<List<TemplateCategory>>()
