package log

import android.util.Log
import app.logging.Tree
import com.minimax.blackbox.logger.LogConfig
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logging facade. Every call goes to each planted [Tree] (the log trees: Logcat, the log
 * file ...) that is enabled and takes the line's priority; with none planted, to Logcat. Messages
 * are built lazily, only when something will write them. Each line carries the user id set with
 * [setUserId].
 */
object Logger {
    /** A destination of log lines: Logcat, a log file, a diagnostic log SDK ... */
    fun interface Sink {
        fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
    }

    /** A planted [Sink], as a tree: it forwards every line to the sink. */
    class Forwarder(val sink: Sink) : Tree() {
        override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?, config: LogConfig?) {
            sink.log(priority, tag.orEmpty(), message, throwable)
        }
    }

    /**
     * Keeps the planted trees and hands each line to those that take it. A line with a throwable
     * carries its stack trace after the message, as Logcat showed it before any tree was planted.
     */
    object Dispatcher {
        internal val trees = CopyOnWriteArrayList<Tree>()

        fun dispatch(priority: Int, tag: String, throwable: Throwable?, msg: () -> String): Boolean {
            if (trees.isEmpty()) return false
            val config = LogConfig(userId = userId.ifEmpty { null })
            var message: String? = null
            for (tree in trees) {
                if (!tree.isEnabled) continue
                val lineTag = tag.ifEmpty { tree.tag() }
                if (!tree.isLoggable(lineTag, priority)) continue
                val text = message ?: msg().let {
                    if (throwable == null) it else it + '\n' + Log.getStackTraceString(throwable)
                }.also { message = it }
                tree.log(priority, lineTag, text, throwable, config)
            }
            return true
        }
    }

    @Volatile
    var userId: String = ""
        private set

    fun plant(tree: Tree) {
        Dispatcher.trees.addIfAbsent(tree)
    }

    fun plant(sink: Sink) {
        if (Dispatcher.trees.none { it is Forwarder && it.sink == sink }) Dispatcher.trees.add(Forwarder(sink))
    }

    /** Plants [tree]; the diagnostic-log SDK's name for [plant]. */
    fun addTree(tree: Tree) = plant(tree)

    fun uproot(tree: Tree) {
        Dispatcher.trees.remove(tree)
    }

    fun uproot(sink: Sink) {
        Dispatcher.trees.removeAll { it is Forwarder && it.sink == sink }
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

    fun trace(tag: String, msg: () -> String) = write(Log.VERBOSE, tag, null, msg)
    fun log(channel: LogChannel, tag: String, msg: () -> String) = debug("${channel.prefix}/$tag", msg)
    fun debug(channel: LogChannel, tag: String, msg: () -> String) = debug("${channel.prefix}/$tag", msg)
    fun info(channel: LogChannel, tag: String, msg: () -> String) = info("${channel.prefix}/$tag", msg)
    fun warn(channel: LogChannel, tag: String, msg: () -> String) = warn("${channel.prefix}/$tag", msg)
    fun error(channel: LogChannel, tag: String, msg: () -> String) = error("${channel.prefix}/$tag", null, msg)

    fun d(tag: String, msg: () -> String) = debug(tag, msg)
    fun i(tag: String, msg: () -> String) = info(tag, msg)
    fun w(tag: String, msg: () -> String) = warn(tag, msg)
    fun e(tag: String, msg: () -> String) = error(tag, null, msg)

    fun logd(tag: String, makeMessage: () -> String) = debug(tag, makeMessage)
    fun loge(tag: String, makeMessage: () -> String) = error(tag, null, makeMessage)

    private fun write(priority: Int, tag: String, throwable: Throwable?, msg: () -> String) {
        if (Dispatcher.dispatch(priority, tag, throwable, msg)) return
        val message = msg()
        Log.println(priority, tag, if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable))
    }
}
