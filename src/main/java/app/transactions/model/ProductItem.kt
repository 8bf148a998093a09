package app.transactions.model

/** A server product (combo) as asked of the store: the store product id and the combo it sells. */
data class ProductItem(
    val productId: String,
    val comboId: Long,
    val offerId: String = "",
    val price: Long,
    val extraInfo: String,
)
