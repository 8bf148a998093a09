/*
 * Stand-in for the configuration base of the outside metrics SDK used by MetricsInitTask, which
 * cannot be had here. samplingRate is the share of subscriptions that report (0 to 1); by default
 * all do.
 */
package metricsconfig

open class MetricsBaseConfig {
    open fun samplingRate(): Float = 1f
}
