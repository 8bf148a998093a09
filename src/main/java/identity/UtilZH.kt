package identity

import com.google.gson.Gson

/** JSON encoding for the web bridge's messages. */
object UtilZH {
    private val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)
}
