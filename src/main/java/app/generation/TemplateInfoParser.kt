package app.generation

import app.common.util.JsonUtils

/** Reads a [TemplateInfo] from its JSON; text that is not such JSON gives null. */
object TemplateInfoParser {
    fun parse(json: String): TemplateInfo? =
        runCatching { JsonUtils.gson().fromJson(json, TemplateInfo::class.java) }.getOrNull()
}
