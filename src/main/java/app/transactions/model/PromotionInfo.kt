package app.transactions.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One offer of a promotion: its name and the discounted plan it sells. */
@Parcelize
data class PromotionInfo(
    @SerializedName("name") val name: String? = null,
    @SerializedName("bean") val productBean: ProductBean? = null,
) : Parcelable
