package creator.bean

import com.google.gson.annotations.SerializedName

/** One page of the user's history images. */
data class UserHistoryAssets(
    @SerializedName("items")
    val items: List<ImageAsset>? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
)
