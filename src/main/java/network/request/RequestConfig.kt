package network.request

/**
 * Per-request settings passed along with a call of [network.manager.HttpService] (as its tag).
 * When [applyTimeouts] is true the three timeouts, in milliseconds, replace the client's for that
 * request.
 */
data class RequestConfig(
    val connectTimeoutMillis: Long,
    val readTimeoutMillis: Long,
    val writeTimeoutMillis: Long,
    val applyTimeouts: Boolean,
)
