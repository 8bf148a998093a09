package account.token

import app.account.AccountManager
import app.common.util.MainHandler
import account.event.LogoutFrom
import com.pelneren.moss.common.util.isNotNullOrBlank
import log.Logger
import network.Configurable
import okhttp3.Interceptor
import okhttp3.Response
import service.ServiceBinding

/**
 * Puts the session token on the app's requests and, when the server turns it down (401), renews it
 * and sends the request once more. One of the app's interceptors on NetworkManager's client.
 */
@ServiceBinding(Configurable::class)
class TokenInterceptor : Configurable {

    private val excludedPaths = listOf(
        "/v1/api/user/login/sms/send",
        "/v1/api/user/login/phone"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val path = originalRequest.url.encodedPath

        // 1. 检查是否需要处理token的路径
        if (excludedPaths.any { path.contains(it) }) {
            return chain.proceed(originalRequest)
        }

        // 2. 特殊处理renewal接口
        if (path.contains("/v1/api/user/renewal")) {
            val response = chain.proceed(originalRequest)

            // 如果renewal接口返回401，直接触发登出
            if (response.code == HTTP_UNAUTHORIZED) {
                Logger.log("AccountMgr") { "renewal token code $HTTP_UNAUTHORIZED" }
                logoutOnMain()
            }

            return response
        }

        if (!AccountManager.isLoggedIn()) {
            return chain.proceed(originalRequest)
        }

        // 3. 获取当前token
        val currentToken = AccountManager.getUserCache().getToken()
        if (currentToken.isNullOrBlank()) {
            Logger.log("AccountMgr") { "token is null." }
            // 如果token为空，触发登出
            logoutOnMain()
            // The request still proceeds, without a token header, while logout runs on the main thread.
            return chain.proceed(originalRequest)
        }

        // 4. 预设请求头
        val requestWithToken = originalRequest.newBuilder()
            .header("token", currentToken)
            .build()

        val response = chain.proceed(requestWithToken)

        // 5. 处理401 unauthorized - 尝试刷新token
        if (response.code == HTTP_UNAUTHORIZED) {
            // Passing the token actually sent lets refreshToken detect that a concurrent request
            // already renewed it.
            val tb = AccountManager.getUserCache().refreshToken(currentToken)
            Logger.log("AccountMgr") { "try refresh token result:$tb" }
            if (tb?.token.isNotNullOrBlank()) {
                // The 401 reply is let go first: OkHttp refuses a new request while it is open.
                response.close()
                val requestWithRefreshedToken = originalRequest.newBuilder()
                    .header("token", tb?.token!!)
                    .build()
                // Retried once; if refresh yields no token, the original 401 response is returned.
                return chain.proceed(requestWithRefreshedToken)
            }
        }

        return response
    }

    /**
     * Requests run on background threads, and the account's state is LiveData that is set on the
     * main thread only, so the logout is handed there.
     */
    private fun logoutOnMain() {
        MainHandler.runOnMain { AccountManager.logoutLocal(LogoutFrom.TokenExpired) }
    }

    companion object {
        const val HTTP_UNAUTHORIZED = 401
    }
}
