package creator.bean

import com.google.gson.annotations.SerializedName

/** The history reference images a scene lists. */
data class ImageBatch(
    @SerializedName("list")
    val list: List<ImageAsset>? = null,
) {
    val items: List<ImageAsset>? get() = list
}
