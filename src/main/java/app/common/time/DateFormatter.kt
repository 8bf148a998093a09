package app.common.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The day a time falls on, as the asset grid's date headers show it (e.g. "2026-12-17"). */
object DateFormatter {
    fun format(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timeMillis))
}
