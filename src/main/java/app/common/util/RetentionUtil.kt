package app.common.util

import java.util.Calendar

object RetentionUtil {
    /**
     * Calendar days (local time) from [firstMillis] to [nowMillis]: 0 on the same day, 1 on the next.
     * -1 when no first time is known (0) or it lies after now.
     */
    fun daysSince(firstMillis: Long, nowMillis: Long): Int {
        if (firstMillis <= 0L || firstMillis > nowMillis) return -1
        return ((startOfDay(nowMillis) - startOfDay(firstMillis) + HOUR) / DAY).toInt()
    }

    private fun startOfDay(millis: Long): Long = Calendar.getInstance().run {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }

    private const val HOUR = 60L * 60L * 1000L
    private const val DAY = 24L * HOUR
}
