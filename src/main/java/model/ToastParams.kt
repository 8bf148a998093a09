package model

/** The page's toast request. */
data class ToastParams(val message: String = "")
