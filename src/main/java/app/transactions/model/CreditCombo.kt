package app.transactions.model

import com.google.gson.annotations.SerializedName

/** A credit pack the server sells: [count] credits plus [bonus] extra, for [price]. */
data class CreditCombo(
    @SerializedName("comboID") val comboId: Long? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("count") val count: Long? = null,
    @SerializedName("bonus") val bonus: String = "",
    @SerializedName("credit") val credit: Long? = null,
    @SerializedName("price") val price: Long? = null,
    @SerializedName("bonusID") val bonusId: Long? = null,
    @SerializedName("additionalCredit") val additionalCredit: Long? = null,
    @SerializedName("extraInfo") val extraInfo: String? = null,
) {
    /** The credits the pack gives, bonus included. */
    fun getCreditAmount(): Long = credit ?: 0L

    /** What the pack costs, in cents. */
    fun getCreditCost(): Long = price ?: 0L
}
