/*
 * Starts an anonymous login and forwards its result to the subscriber, first recording any
 * returned user as an anonymous login.
 */
package app.account2

import account.model.UserBean
import app.account.AccountManager
import account.event.LoginFrom
import app.module.DependencyModule
import network.result.ApiResult
import com.pelneren.moss.account.AccountApi

/**
 * 账号初始化管理。拉起匿名登录接口
 */
class AccountGate : DependencyModule {
    override fun subscribe(callback: (ApiResult<UserBean>?) -> Unit) {
        AccountApi.loginAnonymous {
            invokeCallback(callback, it)
        }
    }

    private companion object {
        @JvmStatic
        fun invokeCallback(function: (ApiResult<UserBean>?) -> Unit, result: ApiResult<UserBean>?) {
            // A null result or null data skips onUserLogin, but the callback below still runs, so
            // subscribers must handle failure.
            result?.data?.apply {
                AccountManager.onUserLogin(this, LoginFrom.Anonymous)
            }
            function.invoke(result)
        }
    }
}
