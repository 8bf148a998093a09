package retry

/** Why a connection ended, as [RetryPolicy.shouldRetry] reads it. */
enum class DisconnectReason {
    CLIENT_CLOSED,
    AUTHENTICATION_FAILED,
    NETWORK_ERROR
}
