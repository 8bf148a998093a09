/*
 * Wraps the user account HTTP calls: fetching user info, anonymous, one-click and SMS-code login,
 * auth-token login, account cancellation, logout, SMS sending and token renewal. `init` must run
 * first, because every method reads the requester from the injected dependency and skips the
 * request while it is null. The callback-style methods check connectivity first, except `smsSend`.
 * They then launch on a scope from `AppDispatchers` and run the blocking request and Gson parse
 * inside `withContext(service)`. The callback is invoked back in the launching context.
 * `loginByAuthToken` and `renewToken` are synchronous instead. Exceptions are swallowed and
 * surface as null or failure values.
 */
package com.pelneren.moss.account

import app.analytics.Event
import android.util.Log
import api.ApiError
import network.result.ApiResult
import network.result.isSuccess
import account.model.TokenBean
import account.model.UserBean
import account.model.UserInfoResp
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.pelneren.moss.common.util.ColorUtils
import coroutine.AppDispatchers
import account.net.AccountDependency
import errorcode.ErrorCode
import app.common.util.JsonUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.account.AccountManager

internal object AccountApi {
    /**
     * Set only through `init`; while it is null, every method below treats the requester as
     * missing.
     */
    private var depend: AccountDependency? = null
    /**
     * Resolved on first use and then cached by `lazy`. If a request runs before `init`, this stays
     * `Dispatchers.IO` even after `init` supplies a dependency.
     */
    private val service: CoroutineDispatcher by lazy { depend?.columnInstance() ?: Dispatchers.IO }

    /**
     * Calling this again swaps the requester for later calls, but it cannot change `service` once
     * `service` has been resolved.
     */
    fun init(depend: AccountDependency) {
        this.depend = depend
    }

    /**
     * When offline, shows a toast and calls back with null synchronously, before any coroutine
     * starts.
     */
    fun getUserInfo(callback: (UserInfoResp?) -> Unit) {
        if (!ColorUtils.isNetworkAvailable()) {
            ColorUtils.showToast(R.string.network_unavailable)
            callback(null)
            return
        }
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            var reps: ApiResult<UserInfoResp>? = null
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        // Reads the current value of the shared account LiveData. With no bean or
                        // no `userId`, the request is sent with an empty `userID`.
                        val userId = (AccountManager.beanLiveData.value)?.userId
                        val resp = requester.get(
                            "/v1/api/user/info",
                            mapOf("userID" to (userId ?: "")),
                            emptyMap()
                        )
                        // The `TypeToken` keeps the generic `UserInfoResp` type so Gson can build
                        // `data` with the right class.
                        reps = requester.gson.fromJson(
                            resp, object : TypeToken<ApiResult<UserInfoResp>>() {}.type
                        )
                    }
                } catch (exc: Exception) {
                }
            }
            // Only a successful result carries data. A missing requester, an exception or
            // a failed response reaches the callback as null.
            if (reps.isSuccess()) {
                callback(reps?.data)
            } else {
                callback(null)
            }
        }
    }

    /**
     * Anonymous login
     */
    fun loginAnonymous(callback: (ApiResult<UserBean>?) -> Unit) {
        // Unlike `getUserInfo`, shows no toast when offline. The caller instead gets a synthetic
        // error result with code -2 and the localized message.
        if (!ColorUtils.isNetworkAvailable()) {
            callback(ApiResult(ApiError(-2, ColorUtils.getString(R.string.network_unavailable))))
            return
        }
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            var reps: ApiResult<UserBean>? = null
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        // Posts to the same endpoint as one-click and SMS login; only `loginType`
                        // and the extra fields distinguish the requests.
                        val params = JsonUtils.jsonOf(
                            "loginType" to "3"
                        )
                        val resp = requester.post(
                            "/v1/api/user/login/phone",
                            emptyMap(), params, emptyMap()
                        )
                        reps = requester.gson.fromJson(
                            resp, object : TypeToken<ApiResult<UserBean>>() {}.type
                        )
                    }
                } catch (exc: Exception) {
                }
            }
            // Passes the raw result through. A missing requester or an exception gives null, which
            // callers must handle separately from the -2 offline result.
            callback(reps)
        }
    }

    /**
     * 一键登录
     */
    fun loginByOneKey(token: String, callback: (ApiResult<UserBean>?) -> Unit) {
        if (!ColorUtils.isNetworkAvailable()) {
            callback(ApiResult(ApiError(-2, ColorUtils.getString(R.string.network_unavailable))))
            return
        }
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            var reps: ApiResult<UserBean>? = null
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        // The one-click token goes in the JSON body next to its `loginType`.
                        val params = JsonUtils.jsonOf(
                            "oneClickToken" to token,
                            "loginType" to "1"
                        )
                        val resp = requester.post(
                            "/v1/api/user/login/phone",
                            emptyMap(), params, emptyMap()
                        )
                        reps = requester.gson.fromJson(
                            resp, object : TypeToken<ApiResult<UserBean>>() {}.type
                        )
                    }
                } catch (exc: Exception) {
                }
            }
            callback(reps)
        }
    }

    /**
     * Blocks the calling thread. There is no connectivity check and no dispatcher switch, so the
     * caller chooses the thread. It uses `/v1/api/user/login`, not the phone endpoint.
     */
    fun loginByAuthToken(loginType: Int, authToken: String): ApiResult<UserBean>? {
        try {
            val requester = depend?.requester
            if (requester != null) {
                val params = JsonUtils.jsonOf(
                    "loginType" to loginType,
                    "authToken" to authToken
                )
                val resp = requester.post(
                    "/v1/api/user/login",
                    emptyMap(), params, emptyMap()
                )
                return requester.gson.fromJson(
                    resp, object : TypeToken<ApiResult<UserBean>>() {}.type
                )
            }
        } catch (_: Exception) {
        }
        // Reached when no requester is set or when the request or parse throws.
        return null
    }

    /**
     * 注销账号
     */
    fun logoff(callback: (Boolean, Int) -> Unit) {
        // Offline is reported with a toast plus `ErrorCode.NETWORK_UNAVAILABLE.code`, so the
        // callback can tell it apart from server codes.
        if (!ColorUtils.isNetworkAvailable()) {
            ColorUtils.showToast(R.string.network_unavailable)
            callback(false, ErrorCode.NETWORK_UNAVAILABLE.code)
            return
        }
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            // reported when the request fails or the server sends no error code
            var errorCode = 9527
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        val resp = requester.get(
                            "/v1/api/user/account/cancel",
                            emptyMap()
                        )
                        requester.gson.fromJson<ApiResult<String>>(
                            resp, object : TypeToken<ApiResult<String>>() {}.type
                        )?.let {
                            // Keeps the 9527 default when the response has no error object or no
                            // code. A parsed code of 0 gives (true, 0), a nonzero code n gives
                            // (false, n), and an exception gives (false, 9527).
                            errorCode = it.error?.code ?: errorCode
                        }
                    }
                } catch (exc: Exception) {
                }
            }
            // Success means exactly a server error code of 0; any other value, including the
            // default, reports failure.
            callback(errorCode == 0, errorCode)
        }
    }

    /**
     * 退出登录
     */
    fun logout(callback: (Boolean) -> Unit) {
        if (!ColorUtils.isNetworkAvailable()) {
            ColorUtils.showToast(R.string.network_unavailable)
            callback(false)
            return
        }
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            // Stays false unless a parsed response carries error code 0. A response with no error
            // object therefore counts as failure.
            var exitSuccess = false
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        // The body is sent as an empty JSON object.
                        val resp = requester.post(
                            "/v1/api/user/logout",
                            emptyMap(),
                            JsonObject(),
                            emptyMap()
                        )

                        requester.gson.fromJson<ApiResult<String>>(
                            resp, object : TypeToken<ApiResult<String>>() {}.type
                        )?.let {
                            exitSuccess = (it.error?.code == 0)
                        }
                    }
                } catch (exc: Exception) {
                }
            }
            callback(exitSuccess)
        }
    }

    /**
     * Send sms code
     */
    fun smsSend(
        phone: String? = null,
        unionId: String? = null,
        inviteCode: String? = null,
        regionCode: String = "+86",
        callback: (Boolean, String?, Int) -> Unit
    ) {
        // Runs with no connectivity check. When offline, the failure comes through the callback's
        // failure branch instead of a toast.
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            var reps: ApiResult<String>? = null
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        val params = JsonObject()
                        // `phone`, `inviteCode` and `unionID` are added only when non-null and
                        // non-empty. `countryCode` is always sent and defaults to "+86".
                        if (!phone.isNullOrEmpty()) {
                            params.addProperty("phone", phone)
                        }
                        if (!inviteCode.isNullOrEmpty()) {
                            params.addProperty("inviteCode", inviteCode)
                        }
                        if (!unionId.isNullOrEmpty()) {
                            params.addProperty("unionID", unionId)
                        }
                        params.addProperty("countryCode", regionCode)

                        val resp = requester.post(
                            "/v1/api/user/login/sms/send",
                            emptyMap(),
                            params, emptyMap()
                        )
                        reps = requester.gson.fromJson(
                            resp, object : TypeToken<ApiResult<String>>() {}.type
                        )
                    }
                } catch (exc: Exception) {
                }
            }
            // Success is error code 0 with no message. On failure the message may be null, and the
            // code falls back to -1 when nothing was parsed.
            if (reps?.error?.code == 0) {
                callback.invoke(true, null, 0)
            } else {
                callback.invoke(false, reps?.error?.message, reps?.error?.code ?: -1)
            }
        }
    }

    /**
     * Login with sms code
     */
    fun loginBySmsCode(
        phone: String? = null,
        inviteCode: String? = null,
        code: String,
        regionCode: String = "+86",
        callback: (ApiResult<UserBean>?) -> Unit
    ) {
        // Offline gives a toast and a null callback, the same null as a failed request, unlike the
        // -2 result from the other login methods.
        if (!ColorUtils.isNetworkAvailable()) {
            ColorUtils.showToast(R.string.network_unavailable)
            callback(null)
            return
        }
        CoroutineScope(AppDispatchers.get().scopeContext()).launch {
            var reps: ApiResult<UserBean>? = null
            withContext(service) {
                try {
                    val requester = depend?.requester
                    if (requester != null) {
                        // The code is always sent, and the optional fields follow the same
                        // omit-when-empty rule as `smsSend`.
                        val params = JsonUtils.jsonOf(
                            "code" to code,
                        )
                        if (!phone.isNullOrEmpty()) {
                            params.addProperty("phone", phone)
                        }
                        if (!inviteCode.isNullOrEmpty()) {
                            params.addProperty("inviteCode", inviteCode)
                        }
                        params.addProperty("countryCode", regionCode)

                        val resp = requester.post(
                            "/v1/api/user/login/phone",
                            emptyMap(),
                            params, emptyMap()
                        )
                        reps = requester.gson.fromJson(
                            resp, object : TypeToken<ApiResult<UserBean>>() {}.type
                        )
                    }
                } catch (exc: Exception) {
                    // The only method here that reports its exception, through the dependency's
                    // logger at error level.
                    depend?.log(Log.ERROR, "AccountMgr", Log.getStackTraceString(exc))
                }
            }
            callback(reps)
        }
    }


    /**
     * Synchronous, like `loginByAuthToken`, but it checks connectivity first and shows a toast
     * when offline.
     */
    fun renewToken(token: String): TokenBean? {
        if (!ColorUtils.isNetworkAvailable()) {
            ColorUtils.showToast(R.string.network_unavailable)
            return null
        }
        return try {
            val requester = depend?.requester
            val reps: ApiResult<TokenBean>? = if (requester != null) {
                // The JSON body is empty, and the token travels in the last map argument.
                val postResp = requester.post(
                    "/v1/api/user/renewal",
                    emptyMap(),
                    JsonObject(),
                    mapOf(
                        "token" to token
                    ),
                )
                requester.gson.fromJson<ApiResult<TokenBean>>(
                    postResp, object : TypeToken<ApiResult<TokenBean>>() {}.type
                )
            } else {
                null
            }
            // A missing requester, an unparsed response, null data or an empty token all trigger
            // the analytics event. It carries the serialized response, which Gson writes as "null"
            // when nothing was parsed. An exception skips the event.
            if (reps?.data?.token.isNullOrEmpty()) {
                Event("rd_login_expired").putString("message", JsonUtils.gson().toJson(reps)).trackWithoutPage()
            }
            // Returns `data` even when its token is empty, so callers must check the token
            // themselves.
            reps?.data
        } catch (exc: Exception) {
            // A thrown request or parse yields null without logging or tracking.
            null
        }
    }
}
