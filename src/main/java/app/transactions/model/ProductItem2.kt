package app.transactions.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A plan as the store prices it, as the special offer page carries it: its combo id, name, and the store's price (micros) and price text. */
@Parcelize
data class ProductItem2(
    val id: Long,
    val name: String,
    val priceAmount: Long,
    val priceText: String,
) : Parcelable {
    constructor(detail: ProductPriceItem, name: String?) :
        this(detail.productItem.comboId, name.orEmpty(), detail.priceAmountMicros, detail.formPrice)
}
