/*
 * Stand-in for the Logan file-log library, which cannot be had here (it is not served by the Maven
 * registry). Each line is appended, plain and unencrypted, to one file per day in the configured
 * path; the file is named by the start of that day in local time, in milliseconds. Lines written
 * before init are dropped.
 */
package com.dianping.logan

import java.io.File
import java.util.Calendar

object Logan {
    @Volatile
    private var config: LoganConfig? = null

    @Volatile
    private var debug = false

    private val lock = Any()

    fun init(config: LoganConfig) {
        File(config.path).mkdirs()
        this.config = config
    }

    /** In debug mode each line is also printed to standard output. */
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /** Appends [log] with its [type] and the current time to today's file. */
    fun w(log: String, type: Int) {
        val config = config ?: return
        val now = System.currentTimeMillis()
        val line = "$now\t$type\t$log\n"
        synchronized(lock) {
            val dir = File(config.path)
            dir.mkdirs()
            File(dir, dayStart(now).toString()).appendText(line, Charsets.UTF_8)
        }
        if (debug) print(line)
    }

    /** Lines reach the file as they are written, so there is nothing left to flush. */
    fun f() {
        synchronized(lock) {}
    }

    private fun dayStart(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
