package account.net

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Makes the account's HTTP calls for it. Each call returns the reply text as it came, or null when
 * no reply could be had; [gson] parses it.
 */
interface JsonRequester {
    val gson: Gson

    fun get(url: String, params: Map<String, Any>?, header: Map<String, String>? = null): String?

    fun put(url: String, params: Map<String, Any>?, header: Map<String, String>? = null): String?

    /** Posts [data] as the JSON body. */
    fun post(url: String, params: Map<String, Any>?, data: JsonObject, header: Map<String, String>? = null): String?
}
