/*
 * Matches throwables whose message reports a missing activity client record for a transaction
 * item.
 */
package app.init

import app.filter.ExceptionFilter

class ActivityRecordExceptionFilter : ExceptionFilter {

    override fun matches(e: Throwable?): Boolean {
        return e?.message?.contains("Activity client record must not be null to execute transaction item") == true
    }
}
