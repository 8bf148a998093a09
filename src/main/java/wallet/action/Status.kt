package wallet.action

/** How a payment ended. */
enum class Status {
    Success,
    Failed,
    Cancel,
    Timeout,
}
