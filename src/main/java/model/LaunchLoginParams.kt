package model

/** The page's login request: where it came from. */
data class LaunchLoginParams(val from: String? = null)
