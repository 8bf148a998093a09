package identity

import log.Logger

/** Small helpers of the bundle tools. */
object Utils {
    /** [block]'s result, or null when it throws (logged). */
    fun <T> safeCall(block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        Logger.error("Utils", e) { "safeCall failed" }
        null
    }
}
