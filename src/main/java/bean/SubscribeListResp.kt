package bean

import com.google.gson.annotations.SerializedName
import model.BottomActionBinding

/** The subscription page's plans (GET /v2/api/charge/combo/app/privilege): its title and the plan groups. */
data class SubscribeListResp(
    @SerializedName("title") val title: String? = null,
    @SerializedName("groups") val groups: List<BottomActionBinding>? = null,
)
