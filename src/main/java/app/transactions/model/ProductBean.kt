package app.transactions.model

import com.google.gson.annotations.SerializedName

/**
 * A subscription plan (combo) the server sells. Amounts are in cents. [type] 7 is the plan shown
 * selected first.
 */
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
)
