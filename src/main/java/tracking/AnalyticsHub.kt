package tracking

import app.analytics.Event
import log.Logger

/**
 * Where the network layer's own parts (DNS, HTTP telemetry, SSE) log and send their events.
 */
object AnalyticsHub {

    interface HubLogger {
        fun d(tag: String, msg: String)
    }

    interface HubTracker {
        /** [sampled] is true when the caller has already applied its sampling rate. */
        fun track(event: String, params: Map<String, Any?>, sampled: Boolean = false)
    }

    private val logger = object : HubLogger {
        override fun d(tag: String, msg: String) = Logger.d(tag) { msg }
    }

    private val tracker = object : HubTracker {
        override fun track(event: String, params: Map<String, Any?>, sampled: Boolean) {
            // Analytics events take no null values, so keys without a value are left out.
            val values = mutableMapOf<String, Any>()
            params.forEach { (key, value) -> if (value != null) values[key] = value }
            Event(event, values).trackWithoutPage()
        }
    }

    fun logger(): HubLogger = logger

    /** The same logger, as the SSE flows (`sse.SseCallExt`) ask for it. */
    fun getLogger(): HubLogger = logger

    fun tracker(): HubTracker = tracker
}
