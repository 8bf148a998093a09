/*
 * Stand-in for the entry point of the APM (performance monitoring) SDK, which cannot be had here;
 * written from the app's calls. It keeps the config it is set up with and hands the events it is
 * given to that config's listener, while the config enables reporting; it measures nothing itself.
 */
package apm

import android.content.Context
import android.util.Log
import java.util.concurrent.ExecutorService

object Analytics {
    const val tag = "Apm"

    /** What the app hands the SDK at setup. */
    interface Config {
        val context: Context
        val enableReport: Boolean
        val sandbox: Boolean
        val reportIntervalSec: Int
        val batchSize: Int
        val maxRetry: Int
        val timeoutSec: Int
        val maxRecords: Int
        val executor: ExecutorService
        fun log(level: Int, tag: String, msg: String)
        var started: Boolean
        var listener: EventListener
    }

    /** Receives the SDK's events. */
    interface EventListener {
        fun onEvent(eventName: String, eventParams: Map<String, Any?>)
    }

    /** The config of the last setup; null before setup. */
    @Volatile
    var config: Config? = null
        private set

    fun setup(config: Config) {
        this.config = config
        config.started = true
        config.log(Log.INFO, tag, "setup enableReport:${config.enableReport} sandbox:${config.sandbox}")
    }

    /** Logs one HTTP request (url, host, path, method, code, isSuccess, isNetwork), reported as the event "network_request". */
    fun logRequest(params: MutableMap<String, Any>) = report("network_request", params)

    /** Where an event of the SDK enters: handed to the listener on the config's executor. */
    fun report(eventName: String, eventParams: Map<String, Any?>) {
        val config = config ?: return
        if (!config.enableReport) return
        config.executor.execute { config.listener.onEvent(eventName, eventParams) }
    }
}
