package formatter

import java.text.SimpleDateFormat
import java.util.Locale

/** The day format of the wallet's dates, e.g. 2024-05-01. */
fun getDateFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

/** A decimal number's text without trailing zeros: "15.50" is "15.5", "15.0" is "15". */
fun String.trimTrailingZeros(): String = if (contains('.')) trimEnd('0').trimEnd('.') else this
