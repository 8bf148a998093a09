/*
 * Bridges the error-reporter interface to analytics events; only sendEvent does any work.
 */
package app.init

import app.analytics.Event
import app.bridge.ErrorReporter

class EventSenderImpl : ErrorReporter {
    override fun sendEvent(event: String, params: Map<String, Any?>, addDeviceInfo: Boolean) {
        // Null-valued params are dropped, so {a=1, b=null} is tracked as {a=1}. addDeviceInfo is
        // not consulted.
        val data = params.filter { it.value != null }.mapValues { it.value as Any }
        Event(event, data.toMutableMap()).trackWithoutPage()
    }

    override fun captureException(tr: Throwable, reportData: Map<String, Any>?) {
        // Exceptions are intentionally ignored here.
    }
}
