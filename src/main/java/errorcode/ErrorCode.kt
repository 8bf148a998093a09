package errorcode

/** Local error codes of calls that never reached the server. */
enum class ErrorCode(val code: Int) {
    /** No network; the same code the account calls report in their offline replies. */
    NETWORK_UNAVAILABLE(-2),
}
