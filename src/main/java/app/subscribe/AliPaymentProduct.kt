/*
 * Holds a product ID with optional extra info and an Ali jump URL.
 */
package app.subscribe

class AliPaymentProduct(
    val productId: String, val extraInfo: String? = null, val aliJumpUrl: String = ""
)
