/*
 * Gson request body for an image operation, in which CreateTypeAdapter reads and writes the type
 * field, while scene, image list and index are optional and default to null.
 */
package app.creator.request

import app.generation.CreateType
import app.generation.ImageData
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.pelneren.moss.business.creator.api.bean.CreateTypeAdapter

data class OptImageReq(
    @SerializedName("scene")
    val scene: String? = null,
    @SerializedName("type")
    @JsonAdapter(CreateTypeAdapter::class)
    val type: CreateType,
    @SerializedName("image_list")
    val imageList: List<ImageData>? = null,
    @SerializedName("index")
    val index: Int? = null,
) {
    /**
     * These read-only getters return the type and imageList properties unchanged.
     */
    val typeValue: CreateType get() = type
    val imageListValue: List<ImageData>? get() = imageList
}
