package app.common.util

/** The value, or [default] (0 unless given) when it is null. */
fun Long?.orDefault(default: Long = 0L): Long = this ?: default

/** The value, or [default] (0 unless given) when it is null. */
fun Int?.orDefault(default: Int = 0): Int = this ?: default

/** The number, or 0 for null. */
fun Int?.orZero(): Int = orDefault()
