/*
 * Stand-in for the entry point of the in-house mini-program (Kama/mmp) bridge SDK, which cannot be
 * had here. configure keeps what the app hands the SDK (its Application, logger, event sender,
 * executor, key-value store factory and feature switch); attach registers the app's engine modules in
 * ModuleRegistry by their engine. The mini-program engine itself is not part of this build.
 */
package bridge

import android.app.Application
import app.bridge.BridgeFactory
import app.bridge.ErrorReporter
import app.bridge.ExecutorScope
import app.bridge.LogSink
import app.bridge.ModuleRegistry
import app.bridge.StatefulObservable

object BridgeHost {
    /** What the app handed the SDK last. */
    @Volatile
    var config: Config? = null
        private set

    fun configure(block: Config.() -> Unit): Bridge = Bridge(Config().apply(block).also { config = it })

    class Config {
        lateinit var application: Application
        var columnInstance: LogSink? = null
        var eventSender: ErrorReporter? = null
        var platformBridge: ExecutorScope? = null
        var repoFactory: BridgeFactory? = null
        var features: BridgeFeatures = BridgeFeatures(false)
    }

    class Bridge(val config: Config) {
        fun attach(modules: List<StatefulObservable<*>>) {
            modules.forEach { ModuleRegistry.register(it) }
        }
    }
}
