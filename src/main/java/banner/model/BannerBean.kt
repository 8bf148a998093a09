/*
 * Banner entry holding an image URL, a link URL and a main color, each defaulting to empty.
 */
package banner.model

import com.google.gson.annotations.SerializedName

data class BannerBean (
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("linkUrl")
    val linkUrl: String = "",
    @SerializedName("mainColor")
    val mainColor: String = ""
)
