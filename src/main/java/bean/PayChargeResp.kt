package bean

import com.google.gson.annotations.SerializedName

/** A payment order the server created: its charge id and the order info handed to the store. */
data class PayChargeResp(
    @SerializedName("chargeID") val chargeId: String? = null,
    @SerializedName("orderInfo") val orderInfo: String? = null,
)
