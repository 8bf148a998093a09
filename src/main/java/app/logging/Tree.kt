package app.logging

import com.minimax.blackbox.logger.LogConfig

/**
 * A destination of log lines (Logcat, a log file ...), planted in [log.Logger]. The logger hands a
 * line to a tree only when the tree [isEnabled] and [isLoggable] for the line's tag and priority.
 */
abstract class Tree {

    /** The tag used for lines that come without one; none by default. */
    open fun tag(): String? = null

    open val isEnabled: Boolean
        get() = true

    open fun isLoggable(tag: String?, priority: Int): Boolean = true

    abstract fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?,
        config: LogConfig?
    )
}
