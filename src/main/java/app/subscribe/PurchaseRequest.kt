package app.subscribe

/** The payment channel a purchase goes through; [channel] is the name sent with payment events. */
enum class PurchaseRequest(val channel: String) {
    Google("google"),
}
