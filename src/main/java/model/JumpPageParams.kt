package model

/** The page's request to open an address. */
data class JumpPageParams(val url: String? = null)
