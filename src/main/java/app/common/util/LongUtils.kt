package app.common.util

object LongUtils {
    fun toIntOrDefault(value: String?, default: Int): Int = value?.trim()?.toIntOrNull() ?: default

    /** The count, or 0 for null. */
    fun orZero(value: Int?): Int = value ?: 0

    /** The number as an Int; 0 for null. */
    fun toIntOrZero(value: Number?): Int = value?.toInt() ?: 0

    /** A count for display: 999, 1.2K, 3.4M. */
    fun formatCount(count: Long): String = when {
        count < 1_000 -> count.toString()
        count < 999_950 -> String.format(java.util.Locale.US, "%.1fK", count / 1_000.0)
        else -> String.format(java.util.Locale.US, "%.1fM", count / 1_000_000.0)
    }
}
