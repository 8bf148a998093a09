package model

/** The page's logout request: tokenExpired, logOff or (otherwise) a manual logout. */
data class LogoutParams(val reason: String? = null)
