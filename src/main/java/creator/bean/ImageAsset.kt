package creator.bean

import com.google.gson.annotations.SerializedName

/** One image of the character list or of the history reference images. */
data class ImageAsset(
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("title")
    val title: String? = null,
    /** A character's own picture, title and name (the character list). */
    @SerializedName("info")
    val info: CharacterInfo? = null,
) {
    val url: String? get() = imageUrl
}

/** A character of the character list: its picture [url], [title] and [name]. */
data class CharacterInfo(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("name")
    val name: String? = null,
)
