/*
 * Wraps the Logan logger to write and flush log lines while containing its failures, and resolves
 * log file names against the configured log directory. The date parser is built on first use and
 * turns "yyyy-MM-dd" strings into epoch milliseconds.
 */
package app.logging2

import com.dianping.logan.Logan
import blackbox.DiskConfig
import log.Logger
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat

class LoganWriter(private val config: DiskConfig) {

    private val dateFormat = lazy { SimpleDateFormat("yyyy-MM-dd") }

    fun flush() {
        kotlin.runCatching { Logan.f() }.onFailure {
            Logger.error("LoganDelegate", it) { "Failed to flush Logan logs" }
        }
    }

    /**
     * Names whose file is absent are dropped, and the rest keep their order.
     */
    fun filterExistingFiles(fileNames: List<String>): List<File> =
        fileNames.map { File(config.logDir, it) }.filter { it.exists() }

    fun getDateFormat() = dateFormat.value

    @Throws(ParseException::class)
    fun parseTime(logTime: String): Long = getDateFormat().parse(logTime)?.time ?: 0L

    fun writeLog(log: String, level: Int) {
        // Failures are dropped silently, whereas flush logs them.
        kotlin.runCatching { Logan.w(log, level) }
    }
}
