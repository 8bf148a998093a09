/*
 * A dependency-aware module that delivers a possibly-null UserBean ApiResult to a subscribed
 * callback.
 */
package app.module

import account.model.UserBean
import network.result.ApiResult

interface DependencyModule : DependencyAware {
    fun subscribe(callback: (ApiResult<UserBean>?) -> Unit)
}
