package videolog

import android.content.Context

/** The video player's set-up: the app context, the size its video cache may grow to, and its log. */
interface PlayerLogger {
    val context: Context
    val maxLogFileSize: Long
    val logLevel: Int

    fun log(level: Int, tag: String, msg: String)
}
