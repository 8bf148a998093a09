/*
 * Matches throwables whose message contains one configured whitelist string, and records each
 * match as a non-fatal analytics event carrying the message.
 */
package app.init

import app.analytics.Event
import app.filter.ExceptionFilter

class WhiteListExceptionFilter(private val whiteListItem: String) : ExceptionFilter {
    override fun matches(e: Throwable?): Boolean {
        val contain = e?.message?.contains(whiteListItem) == true
        if (contain) {
            Event(
                "rd_android_none_fatal"
            ).putString("message", e?.message).trackWithoutPage()
        }
        return contain
    }
}
