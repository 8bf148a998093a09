/*
 * Stand-in for the subscription bridge of the outside metrics SDK used by MetricsInitTask, which
 * cannot be had here. Each subscribe is sampled at the config's rate; a sampled one takes one reading
 * from the client and hands it to the subscriber, the rest report nothing.
 */
package rxbridge

import metrics.MetricsClient
import metricsconfig.MetricsBaseConfig
import metricsreport.MetricsSubscriber
import kotlin.random.Random

object RxBridge {
    fun subscribe(client: MetricsClient, subscriber: MetricsSubscriber, config: MetricsBaseConfig) {
        if (Random.nextFloat() < config.samplingRate()) {
            subscriber.onMetrics(client.sample())
        }
    }
}
