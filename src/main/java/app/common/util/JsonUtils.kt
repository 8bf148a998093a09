package app.common.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The app's one Gson and the JSON helpers built on it. */
object JsonUtils {
    private val gson = Gson()

    fun gson(): Gson = gson

    fun getParser(): Gson = gson

    fun toJson(value: Any?): String = gson.toJson(value)

    /** A JsonObject of the given properties; each value is converted by Gson (null stays JSON null). */
    fun jsonObjectOf(vararg properties: Pair<String, Any?>): JsonObject =
        JsonObject().also { json -> properties.forEach { (key, value) -> json.add(key, gson.toJsonTree(value)) } }

    fun jsonOf(vararg properties: Pair<String, Any?>): JsonObject = jsonObjectOf(*properties)

    fun toJsonObject(vararg properties: Pair<String, Any?>): JsonObject = jsonObjectOf(*properties)

    fun toJsonObject(value: Any): JsonObject = gson.toJsonTree(value).asJsonObject

    /** Adds each entry of [map] to [json], replacing a property of the same name. */
    fun putAll(json: JsonObject, map: Map<String, Any?>): JsonObject {
        map.forEach { (key, value) -> json.add(key, gson.toJsonTree(value) as JsonElement) }
        return json
    }

    fun merge(json: JsonObject, map: Map<String, Any?>): JsonObject = putAll(json, map)
}
