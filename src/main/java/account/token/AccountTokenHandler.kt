/*
 * Keeps the session token in MMKV under one key and renews it on demand. refreshToken is
 * synchronized and remembers the last expired token it was given, so concurrent callers that
 * report the same expired token reuse the already renewed token instead of renewing again. Every
 * save goes through saveTokenIfValid, which keeps the stored token when the new one is null or
 * empty. clearToken empties both the stored token and the remembered expired one.
 */
package account.token

import app.account.AccountManager
import app.kv.MmkvPrimitiveDelegate
import account.model.TokenBean
import account.model.UserBean
import com.tencent.mmkv.MMKV
import com.pelneren.moss.account.AccountApi
import com.pelneren.moss.common.util.isNotNullOrBlank

class AccountTokenHandler(repo: MMKV) : TokenStore {

    private var _authToken by MmkvPrimitiveDelegate(String::class, repo, AUTH_TOKEN_KEY, null)

    override fun getToken(): String? {
        // An empty stored token, as left by clearToken, reads as null.
        return getAuthToken().takeIf { it.isNotEmpty() }
    }

    private var lastExpiredToken = ""

    @Synchronized
    override fun refreshToken(expiredToken: String): TokenBean? {
        if (!AccountManager.isLoggedIn()) {
            return null
        }

        // 当前token与过期token不相等表示其它并发请求已刷新token
        if (expiredToken.isNotEmpty()) {
            if (expiredToken == lastExpiredToken
                && expiredToken != getToken() && getToken().isNotNullOrBlank()
            ) {
                // For example, two requests fail with token A: the first renews to B, and the
                // second finds A equal to lastExpiredToken and B stored, so it gets B without
                // another renewal call.
                return TokenBean(getToken())
            }
            lastExpiredToken = expiredToken // 过期的token
        }

        val token = AccountApi.renewToken(getToken() ?: "") ?: return null
        // The renewed bean is returned only when its token was non-empty and stored; otherwise
        // null.
        return takeIf { saveTokenIfValid(token) }?.let { token }
    }


    // Renamed on the JVM only: the getter would clash with getAuthToken() below.
    @get:JvmName("readAuthToken")
    @set:JvmName("writeAuthToken")
    private var authToken: String
        get() = _authToken
        set(v) {
            _authToken = v
        }

    fun getAuthToken(): String {
        return authToken
    }

    fun saveTokenIfValid(bean: TokenBean): Boolean {
        // A null or empty token returns false and leaves the stored token unchanged.
        return bean.token?.takeIf { it.isNotEmpty() }
            ?.also { authToken = it }
            ?.let { true } ?: false
    }

    /**
     * 保存token
     * @param bean UserBean
     */
    fun saveTokenFromBean(bean: UserBean) {
        saveTokenIfValid(TokenBean(bean.token))
    }

    fun clearToken() {
        authToken = ""
        lastExpiredToken = ""
    }

    /**
     * 从[UserBean]更新token
     * @param bean UserBean
     */
    fun updateTokenFromBean(bean: UserBean) {
        saveTokenIfValid(TokenBean(bean.token))
    }

    companion object {
        const val AUTH_TOKEN_KEY = "auth_token_key"
    }
}
