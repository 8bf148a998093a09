/*
 * Samples events at a shared, mutable rate before forwarding them to the analytics tracker; the
 * default 0.001 sends roughly one event in a thousand.
 */
package app.telemetry

import tracking.AnalyticsHub

object Telemetry {

    /**
     * 默认采样率
     */
    const val DEFAULT_SAMPLING_RATE = 0.001

    /**
     * 事件采样率
     */
    var samplingRate: Double = DEFAULT_SAMPLING_RATE

    fun track(event: String, params: Map<String, Any?> = mapOf()) {
        val random = Math.random()
        // Math.random returns a value in [0,1), so a rate of 1.0 sends every event.
        if (random > samplingRate) {
            AnalyticsHub.logger().d(
                "PerfEventSender",
                "Event $event skipped due to sampling rate: $samplingRate (random: $random)"
            )
            return
        }
        AnalyticsHub.tracker().track(event, params, true)
    }
}
