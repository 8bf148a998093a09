/*
 * Parses JSON through one shared Gson, built on first use, that reads numbers into untyped targets
 * as Long when they are whole and as Double otherwise.
 */
package app.logging2

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

private val gson = lazy { GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create() }

inline fun <reified T> fromJson(json: String): T {
    // The anonymous subclass keeps T's generic arguments, so a List<Foo> is parsed as that type.
    val typeToken = object : TypeToken<T>() {}.type
    return getGson().fromJson(json, typeToken)
}

inline fun <reified T> fromJsonOrNull(json: String?): T? =
    if (json == null) null else try {
        val typeToken = object : TypeToken<T>() {}.type
        getGson().fromJson(json, typeToken) as T
    } catch (e: Exception) {
        null
    }

fun getGson(): Gson = gson.value
