package web.jsb.params

/** The answer to the page's getUserToken call. */
data class UserTokenData(val token: String?)
