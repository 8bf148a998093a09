package creator.bean

import com.google.gson.annotations.SerializedName

/** One image of the character list or of the history reference images. */
data class ImageAsset(
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("title")
    val title: String? = null,
)
