/*
 * Product identifiers with optional base plan, offer and extra info, plus an Ali jump URL.
 */
package app.subscribe

class ProductLinkInfo(
    val productId: String,
    val basePlanId: String? = null,
    val offerId: String? = null,
    val extraInfo: String? = null,
    val aliJumpUrl: String = "",
)
