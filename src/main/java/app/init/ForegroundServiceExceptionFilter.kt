/*
 * Matches throwables whose message says a service did not then call Service.startForeground.
 */
package app.init

import app.filter.ExceptionFilter

class ForegroundServiceExceptionFilter : ExceptionFilter {
    override fun matches(e: Throwable?): Boolean {
        return e?.message?.contains("did not then call Service.startForeground") == true
    }
}
