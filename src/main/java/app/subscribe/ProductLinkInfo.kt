package app.subscribe

/**
 * The extra fields are null and aliJumpUrl is an empty string unless given.
 */
class ProductLinkInfo(
    val productId: String,
    val extraB: String? = null,
    val extraC: String? = null,
    val extraD: String? = null,
    val aliJumpUrl: String = "",
)
