package log

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logging facade. Every call goes to each planted [Sink] (the log trees); with none planted,
 * to Logcat. Messages are built lazily, only when something will write them.
 */
object Logger {
    /** A destination of log lines: Logcat, a log file, a diagnostic log SDK ... */
    fun interface Sink {
        fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
    }

    private val sinks = CopyOnWriteArrayList<Sink>()

    @Volatile
    var userId: String = ""
        private set

    fun plant(sink: Sink) {
        if (!sinks.contains(sink)) sinks.add(sink)
    }

    fun uproot(sink: Sink) {
        sinks.remove(sink)
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun log(tag: String, msg: () -> String) = write(Log.DEBUG, tag, null, msg)
    fun log(level: LogLevel, tag: String, msg: () -> String) = write(level.priority, tag, null, msg)

    fun debug(tag: String, msg: () -> String) = write(Log.DEBUG, tag, null, msg)
    fun info(tag: String, msg: () -> String) = write(Log.INFO, tag, null, msg)
    fun warn(tag: String, msg: () -> String) = write(Log.WARN, tag, null, msg)
    fun error(tag: String, throwable: Throwable? = null, msg: () -> String) = write(Log.ERROR, tag, throwable, msg)

    fun d(tag: String, msg: () -> String) = debug(tag, msg)
    fun i(tag: String, msg: () -> String) = info(tag, msg)
    fun w(tag: String, msg: () -> String) = warn(tag, msg)
    fun e(tag: String, msg: () -> String) = error(tag, null, msg)

    fun logd(tag: String, makeMessage: () -> String) = debug(tag, makeMessage)
    fun loge(tag: String, makeMessage: () -> String) = error(tag, null, makeMessage)

    private fun write(priority: Int, tag: String, throwable: Throwable?, msg: () -> String) {
        val message = msg()
        if (sinks.isEmpty()) {
            Log.println(priority, tag, if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable))
            return
        }
        for (sink in sinks) {
            sink.log(priority, tag, message, throwable)
        }
    }
}
