package bean

import app.transactions.model.PromotionInfo
import com.google.gson.annotations.SerializedName

/** The promotion on offer (GET /v1/api/charge/promotion_combos): its offers, and the seconds it lasts. */
data class PromotionResp(
    @SerializedName("promotionItems") val promotionItems: List<PromotionInfo>? = null,
    @SerializedName("count") val count: Int? = null,
)
