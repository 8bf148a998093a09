package app.transactions.model

/** A server product with the price the store quotes for it (empty until the store answers). */
class ProductPriceItem(val productItem: ProductItem) {
    var formPrice: String = ""
    var priceAmountMicros: Long = 0L
    var priceSymbol: String = ""
    var originalPriceAmountMicros: Long = 0L
    var originalFormPrice: String = ""
}
