/*
 * Retry policy with exponential backoff. It stops retrying on a client close, on an authentication
 * failure, or once the attempt reaches maxAttempts. The error, retry and reset hooks are empty, so
 * a subclass can override them.
 */
package retry

import kotlin.math.min
import kotlin.math.pow

public open class ExponentialBackoffPolicy(
    override val maxAttempts: Int = 10,
    override val initialDelayMillis: Long = 1000,
    override val maxDelayMillis: Long = 60_000,
    public val multiplier: Double = 2.0,
    public val jitter: Boolean = true
) : RetryPolicy {

    override fun onError(attempt: Int, error: Throwable) {}

    override fun shouldRetry(disconnectReason: DisconnectReason, attempt: Int): Boolean {
        return disconnectReason != DisconnectReason.CLIENT_CLOSED
                && disconnectReason != DisconnectReason.AUTHENTICATION_FAILED
                && attempt < maxAttempts
    }

    override fun delayForAttempt(attempt: Int): Long {
        // The cap is applied before the jitter. With the defaults, attempt 3 gives 1000 × 8 = 8000
        // with a jitter range of 800, so the result lies roughly in 7200..8800. Attempt 6 gives
        // 64000, which is capped to 60000 and can then move by up to 6000 either way.
        var delay = min(
            (initialDelayMillis * multiplier.pow(attempt)).toLong(),
            maxDelayMillis
        )
        if (jitter) {
            val jitterRange = (delay * 0.1).toLong()
            delay += (Math.random() * jitterRange * 2 - jitterRange).toLong()
        }
        return delay
    }

    override fun onRetry(attempt: Int) {}

    override fun reset() {}
}
