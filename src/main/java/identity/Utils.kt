package identity

import com.google.gson.Gson
import log.Logger

/** Small helpers of the offline-bundle module. */
object Utils {
    private val gson = Gson()

    fun toIntValue(value: Any?): Int = toIntOr(value, 0)

    /** A number, or a text holding one, as an Int; [default] for anything else. */
    fun toIntOr(value: Any?, default: Int): Int = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: default
        else -> default
    }

    /** Runs [block]; a failure is logged and goes no further. */
    fun safeRun(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Logger.warn("Utils") { "safeRun: ${e.message}" }
        }
    }

    fun isNotEmptyText(text: String?): Boolean = !text.isNullOrEmpty()

    fun gson(): Gson = gson

    /** [block]'s result, or null when it throws (logged). */
    fun <T> safeCall(block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        Logger.error("Utils", e) { "safeCall failed" }
        null
    }
}
