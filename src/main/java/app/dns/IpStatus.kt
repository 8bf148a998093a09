package app.dns

/** Whether a configured IP has been tried yet, and how that went. */
enum class IpStatus {
    UNTRIED,
    SUCCESS,
    FAILED,
}
