/*
 * Stand-in for the host accessors of the in-house mini-program (Kama/mmp) bridge SDK, which cannot
 * be had here: the SDK's view of the app's debug switch and its logger, handed on to the app's own
 * (debug.DebugConfig and log.Logger).
 */
package app.bridge

import debug.DebugConfig
import log.Logger
import service.ServiceLocator

object AppHost {
    object Config {
        fun isDebug(): Boolean = ServiceLocator.getOrNull(DebugConfig::class.java)?.isDebugEnabled() ?: false
    }

    object Log {
        fun d(tag: String, msg: String) = Logger.debug(tag) { msg }

        fun debug(tag: String, msg: String) = d(tag, msg)
    }

    fun config(): Config = Config

    fun logger(): Log = Log
}
