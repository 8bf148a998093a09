package account.token

import account.model.TokenBean

/** Holds the session token and renews it. */
interface TokenStore {
    /** The current token, or null when there is none. */
    fun getToken(): String?

    /**
     * Renews the token that the server turned down ([expiredToken]; empty to renew whatever is
     * stored). Returns the new token, or null when it could not be renewed.
     */
    fun refreshToken(expiredToken: String = ""): TokenBean?
}
