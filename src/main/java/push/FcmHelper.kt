/*
 * Stores the Firebase Cloud Messaging token in a multi-process MMKV store and reports it to the
 * server in a heartbeat request. init starts an async token fetch whose result goes through
 * updateToken, schedules scheduleHeartbeat at a fixed rate, and registers a login listener that
 * sends one extra heartbeat. Every heartbeat reads the stored token, so nothing is reported until
 * a non-empty token has been saved.
 */
package push

import app.account.AccountManager
import dispatch.Dispatchers
import dispatch.TimerExecutors
import account.event.LoginFrom
import account.listener.AccountListener
import app.common.util.AppFrontBackHelper
import app.common.util.JsonUtils
import account.model.UserBean
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import kv.PrimitiveMmkvDelegate
import log.Logger
import network.manager.NetworkManager
import api.ApiError
import network.result.ApiResult
import network.result.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

object FcmHelper {
    private const val logTag = "PushHelper"
    private const val tokenKey = "FCM_TOKEN_KEY"

    /**
     * MULTI_PROCESS_MODE lets the app's other processes share the same stored token.
     */
    private val repo: MMKV = MMKV.mmkvWithID(logTag, MMKV.MULTI_PROCESS_MODE)

    /**
     * Persisted under tokenKey; a missing entry reads as the empty string, which scheduleHeartbeat
     * treats as no token yet.
     */
    private var fcmToken by PrimitiveMmkvDelegate(String::class, repo, tokenKey, "")

    private val heartbeatTask = Runnable { scheduleHeartbeat() }

    private const val heartbeatIntervalSeconds = 600L // 10 minutes, times second

    val token: String get() = fcmToken

    fun init() {
        Logger.log(logTag) { "Push Init" }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Logger.log(logTag) { "Fetching FCM registration token failed. ${task.exception.toString()}" }
                return@addOnCompleteListener
            }
            val token = task.result
            Logger.log(logTag) { "Get Token Success. token:${token.toString()}" }

            // The fetch is asynchronous, so the heartbeat scheduled below can run first and, on a
            // fresh install, skip for lack of a token.
            updateToken(token!!)
        }

        // Initial delay 0 makes the first attempt run at once, then every 600 seconds.
        TimerExecutors.scheduler().scheduleAtFixedRate(heartbeatTask, 0, heartbeatIntervalSeconds, TimeUnit.SECONDS)

        AccountManager.addListener(LoginObserver())
    }

    /**
     * Synchronized so concurrent callers cannot interleave the compare and the write.
     */
    @Synchronized
    fun updateToken(token: String) {
        Logger.log(logTag) { "onNewToken newToken: $token" }
        Logger.log(logTag) { "onNewToken oldToken: $fcmToken" }

        // Empty tokens and repeats are ignored, so a failed or repeated fetch never erases a saved
        // token.
        if (fcmToken != token && token.isNotEmpty()) {
            fcmToken = token
        }
    }

    /**
     * 登录时进行一次token上报。
     * */
    private class LoginObserver : AccountListener {
        override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
            scheduleHeartbeat()
        }
    }

    private fun scheduleHeartbeat() {
        AppFrontBackHelper.runOnForeground {
            if (fcmToken.isEmpty()) return@runOnForeground

            CoroutineScope(Dispatchers.scopeContext()).launch {
                val resp = withContext(Dispatchers.workerContext()) {
                    val reqUrl = "/public/app/heartbeat"
                    val data = JsonUtils.jsonObjectOf(
                        "pushToken" to fcmToken,
                    )
                    try {
                        val call = NetworkManager.httpService.postJson(
                            reqUrl,
                            emptyMap<String, Any>().mapValues { it.value.toString() },
                            data,
                            emptyMap<String, String>(),
                            null
                        )
                        val parser = NetworkManager.responseParser
                        val response = call.execute()
                        // A failed HTTP response is still parsed, using its error body.
                        val body = response.body() ?: response.errorBody()?.string()
                        val type = object : TypeToken<ApiResult<ApiResult<String>>>() {}.type
                        (parser.getObject(body, type) as ApiResult<ApiResult<String>>).let {
                            if (!it.isSuccess()) {
                                NetworkManager.config.reportError(reqUrl, it.error?.message ?: "", null)
                            }
                            return@let it
                        }
                    } catch (err: Exception) {
                        err.printStackTrace()
                        NetworkManager.handleError(err, "/public/app/heartbeat", null)
                        // Any exception becomes a failed result with code -9528 carrying the
                        // exception, so resp always has a value to log.
                        ApiResult<ApiResult<String>>(ApiError(-9528), null).also {
                            it.exception = err
                        }
                    }
                }

                Logger.trace(logTag) { resp.toString() }
            }
        }
    }
}
