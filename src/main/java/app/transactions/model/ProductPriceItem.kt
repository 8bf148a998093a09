package app.transactions.model

/** A server product with the price the store quotes for it (empty until the store answers). */
class ProductPriceItem(val productItem: ProductItem) {
    var formPrice: String = ""
    var priceAmountMicros: Long = 0L
    var priceSymbol: String = ""
    var originalPriceAmountMicros: Long = 0L
    var originalFormPrice: String = ""

    /** The store's price text, shown as the card's unit line. */
    fun productName(): String = formPrice

    /** The store's original (full) price text, when it quotes an introductory one. */
    fun subtitle(): String = originalFormPrice

    /** How much below the original price the store's price is, 0.3 for 30% off; 0 without an original price. */
    fun discountRate(): Double =
        if (originalPriceAmountMicros > 0L) 1.0 - priceAmountMicros.toDouble() / originalPriceAmountMicros else 0.0

    /** The currency of the store's price. */
    fun getPriceUnit(): String = priceSymbol

    /** Store products carry no bonus. */
    fun bonusCount(): Long = 0L
}
