/*
 * Gson response body that carries a single ImageData under the JSON key "image".
 */
package app.creator.request

import app.generation.ImageData
import com.google.gson.annotations.SerializedName

data class OnReferImageChangedResp(
    @SerializedName("image")
    val image: ImageData
)
