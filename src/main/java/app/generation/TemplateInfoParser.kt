package app.generation

import com.google.gson.Gson

/** Reads a [TemplateInfo] from its JSON; text that is not such JSON gives null. */
object TemplateInfoParser {
    fun parse(json: String): TemplateInfo? =
        runCatching { Gson().fromJson(json, TemplateInfo::class.java) }.getOrNull()
}
