/*
 * Stand-in for the report side of the outside metrics SDK used by MetricsInitTask, which cannot be
 * had here. It receives each reading the bridge passes on and writes it to the app's log; there is
 * no metrics server in this build.
 */
package metricsreport

import log.Logger

open class MetricsSubscriber {
    open fun onMetrics(metrics: Map<String, Long>) {
        Logger.info("Metrics") { metrics.entries.joinToString { "${it.key}=${it.value}" } }
    }
}
