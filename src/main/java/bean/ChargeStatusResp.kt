package bean

import com.google.gson.annotations.SerializedName

/** A payment order's state (GET /v1/api/charge/get_charge_status): [status] 2 paid, 3 failed, else waiting. */
data class ChargeStatusResp(
    @SerializedName("chargeID") val chargeId: String? = null,
    @SerializedName("status") val status: Int? = null,
)
