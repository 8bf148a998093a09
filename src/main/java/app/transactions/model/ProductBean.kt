package app.transactions.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A subscription plan (combo) the server sells. Amounts are in cents. [type] 7 is the plan shown
 * selected first.
 */
@Parcelize
data class ProductBean(
    @SerializedName("comboID") val comboId: Long? = null,
    @SerializedName("productID") val productId: String? = null,
    @SerializedName("offerID") val offerId: String? = null,
    @SerializedName("price") val price: Long? = null,
    @SerializedName("payAmount") val payAmount: Long? = null,
    @SerializedName("refundAmount") val refundAmount: Long? = null,
    @SerializedName("originalPrice") val originalPrice: Long? = null,
    @SerializedName("periodType") val periodType: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: Long? = null,
    @SerializedName("extraInfo") val extraInfo: String? = null,
    @SerializedName("currencySymbol") val currencySymbol: String? = null,
    /** 7 and 8 mark plans with a gift badge. */
    @SerializedName("promoType") val promoType: Long? = null,
    /** A promotion's label for the discounted plan (the special offer page). */
    @SerializedName("label") val label: String? = null,
    /** A plan change (the plan-change sheet): the credits it adds, and what the current plan's rest takes off its price, both in cents. */
    @SerializedName("bonus") val bonus: Long? = null,
    @SerializedName("deduction") val deduction: Long? = null,
) : Parcelable {
    fun periodType(): Long? = periodType
    /** The plan's price texts (this bean: [priceTemplate] with [priceValue], and the original price). */
    fun detail(): ProductBean? = this
    fun priceTemplate(): String? = "${currencySymbol.orEmpty()}%s"
    fun priceValue(): String = amountText(payAmount?.takeIf { it > 0L } ?: price)
    fun originalPriceTemplate(): String? = if (originalPrice == null) null else "${currencySymbol.orEmpty()}%s"
    fun originalPriceValue(): String? = originalPrice?.let { amountText(it) }
    fun name(): String? = name
    fun key(): String? = productId
    fun idLong(): Long? = comboId
    fun beanName(): String? = name
    fun type(): Long? = type
    fun promoType(): Long? = promoType

    /** Cents as a plain amount: 999 is "9.99". */
    private fun amountText(cents: Long?): String = java.math.BigDecimal.valueOf(cents ?: 0L, 2).toPlainString()
}
