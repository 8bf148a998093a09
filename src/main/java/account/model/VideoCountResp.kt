/*
 * Wraps the list of video counts that the JSON sends under the "count" key.
 */
package account.model

import com.google.gson.annotations.SerializedName

data class VideoCountResp(
    @SerializedName("count")
    val videos: List<VideoCountBean>? = null
) {

    override fun toString(): String {
        return "VideoCountResp(count=$videos)"
    }
}
