package retry

/** When and after how long a dropped connection is tried again; [ExponentialBackoffPolicy] is one. */
interface RetryPolicy {
    val maxAttempts: Int
    val initialDelayMillis: Long
    val maxDelayMillis: Long

    fun onError(attempt: Int, error: Throwable)

    fun shouldRetry(disconnectReason: DisconnectReason, attempt: Int): Boolean

    fun delayForAttempt(attempt: Int): Long

    fun onRetry(attempt: Int)

    fun reset()
}
