/*
 * Formats epoch-millisecond timestamps as English day, short month and year text, and formats
 * second counts as minutes:seconds.
 */
package time.format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
    
    fun formatDate(timestamp: Long): String {
        val date = Date(timestamp)
        return dateFormat.format(date)
    }
    
    fun formatDuration(seconds: Long): String {
        val minutes = seconds / 60
        // For 125 seconds this gives 2 and 5, printed as 02:05. Minutes are never folded into
        // hours, so 3725 seconds prints as 62:05.
        val remainingSeconds = seconds % 60
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, remainingSeconds)
    }
}
