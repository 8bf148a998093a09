package app.common.util

/** The value, or 0 when it is null. */
fun Long?.orDefault(): Long = this ?: 0L

/** The value, or 0 when it is null. */
fun Int?.orDefault(): Int = this ?: 0
