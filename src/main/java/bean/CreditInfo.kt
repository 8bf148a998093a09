package bean

import com.google.gson.annotations.SerializedName

/** The user's credit balance (GET /v1/api/billing/credit). */
data class CreditInfo(
    @SerializedName("balance") val balance: Long? = null,
)
