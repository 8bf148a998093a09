package core

import android.util.Log

/** Maps a Logcat priority to the log type a line is written to the log file with. */
object LogTypeMapper {
    /** The type is the priority itself (2 VERBOSE … 7 ASSERT); priorities outside that range are clamped. */
    fun map(priority: Int): Int = priority.coerceIn(Log.VERBOSE, Log.ASSERT)
}
