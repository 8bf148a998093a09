/*
 * Stand-in for the host accessors of the in-house mini-program (Kama/mmp) bridge SDK, which cannot
 * be had here: the SDK's view of the app's debug switch and its logger, handed on to the app's own
 * (debug.DebugConfig and log.Logger), and of what the app configured it with (BridgeHost): its
 * Application and its key-value stores.
 */
package app.bridge

import android.app.Application
import bridge.BridgeHost
import debug.DebugConfig
import log.Logger
import service.ServiceLocator

object AppHost {
    object Config {
        fun isDebug(): Boolean = ServiceLocator.getOrNull(DebugConfig::class.java)?.isDebugEnabled() ?: false
    }

    /** The SDK's logger: setProperty logs information, setUserId warnings, setTag errors. */
    object Log {
        fun d(tag: String, msg: String) = Logger.debug(tag) { msg }

        fun setProperty(tag: String, msg: String) = Logger.info(tag) { msg }

        fun setUserId(tag: String, msg: String) = Logger.warn(tag) { msg }

        fun setTag(tag: String, msg: String) = Logger.error(tag) { msg }

        fun debug(tag: String, msg: String) = d(tag, msg)
    }

    fun config(): Config = Config

    fun logger(): Log = Log

    fun application(): Application = checkNotNull(BridgeHost.config) { "bridge SDK not configured" }.application

    /** The key-value store [name], from the store factory the app configured. */
    fun manager(name: String): KamaManager =
        checkNotNull(BridgeHost.config?.repoFactory) { "bridge SDK has no store factory" }.getBridge(name)
}
