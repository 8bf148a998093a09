package app.common.util

/** A count as shown on a button: as it is below 1000, else in K or M with one decimal (1.2K, 3M). */
fun Long.formatCount(): String = when {
    this < 1_000 -> toString()
    this < 1_000_000 -> shortDecimal(this / 1_000.0) + "K"
    else -> shortDecimal(this / 1_000_000.0) + "M"
}

private fun shortDecimal(value: Double): String =
    String.format(java.util.Locale.US, "%.1f", Math.floor(value * 10) / 10).removeSuffix(".0")
