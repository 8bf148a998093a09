package product

import app.transactions.model.ProductPriceItem

/** The store's price of [item] as an amount of its currency: 9990000 micros is 9.99. */
fun priceOf(item: ProductPriceItem): Double = item.priceAmountMicros / 1_000_000.0
