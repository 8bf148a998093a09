package common

/** A list position, never below the first (0). */
fun Int.coercePosition(): Int = coerceAtLeast(0)
