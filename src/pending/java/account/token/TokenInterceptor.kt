package account.token

import app.account.AccountManager
import app.account.LogoutFrom
import com.pelneren.moss.common.util.isNotNullOrBlank
import log.Logger
import network.OrderedInterceptor
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : OrderedInterceptor {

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
                AccountManager.instance.logout(LogoutFrom.TokenExpired)
            }

            return response
        }

        if (!AccountManager.instance.isLoggedIn()) {
            return chain.proceed(originalRequest)
        }

        // 3. 获取当前token
        val currentToken = AccountManager.instance.getUserCache().getToken()
        if (currentToken.isNullOrBlank()) {
            Logger.log("AccountMgr") { "token is null." }
            // 如果token为空，触发登出
            AccountManager.instance.logout(LogoutFrom.TokenExpired)
            // The request still proceeds, without a token header, after logout.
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
            val tb = AccountManager.instance.getUserCache().refreshToken(currentToken)
            Logger.log("AccountMgr") { "try refresh token result:$tb" }
            if (tb?.token.isNotNullOrBlank()) {
                val requestWithRefreshedToken = originalRequest.newBuilder()
                    .header("token", tb?.token!!)
                    .build()
                // Retried once; if refresh yields no token, the original 401 response is returned.
                return chain.proceed(requestWithRefreshedToken)
            }
        }

        return response
    }

    companion object {
        const val HTTP_UNAUTHORIZED = 401
    }
}
