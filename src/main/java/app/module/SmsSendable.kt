/*
 * Declares two SMS sending calls, both marked for the main thread, that differ in how they report
 * back.
 */
package app.module

import account.model.UserBean
import androidx.annotation.MainThread
import network.result.ApiResult

interface SmsSendable : DependencyAware {

    /**
     * Reports the outcome as an ApiResult of UserBean.
     */
    @MainThread
    fun sendSmsWithCallback(
        countryCode: String,
        phone: String,
        message: String,
        callback: (ApiResult<UserBean>) -> Unit,
    )

    /**
     * Country code and phone may be null; the callback receives a Boolean, a nullable String and
     * an Int.
     */
    @MainThread
    fun smsSend(
        countryCode: String?,
        phone: String? = null,
        message: String,
        callback: Function3<in Boolean, in String?, in Int, Unit>,
    )
}
