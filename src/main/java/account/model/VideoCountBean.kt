/*
 * Maps one JSON video count entry to nullable fields, so any missing key stays null; the "id" key
 * fills videoId.
 */
package account.model

import com.google.gson.annotations.SerializedName

data class VideoCountBean(
    @SerializedName("type")
    val type: Long? = null,
    @SerializedName("id")
    val videoId: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("count")
    val count: Long? = null
) {

    override fun toString(): String {
        return "VideoCountBean(type=$type, id=$videoId, name=$name, count=$count)"
    }
}
