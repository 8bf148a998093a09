package app.generation

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A reference image of a creation: the uploaded file's [id] and [url], its [thumbnail], the
 * [index] and [seed] it had in the work it comes from, whether it stands for audio ([isAudio]) and
 * its [maskUrl]. Sent to and read from the create page as JSON.
 */
@Parcelize
data class ImageData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("image_url")
    val url: String = "",
    @SerializedName("thumbnail")
    val thumbnail: String? = null,
    @SerializedName("index")
    val index: Int? = null,
    @SerializedName("seed")
    val seed: Long? = null,
    @SerializedName("is_audio")
    val isAudio: Boolean = false,
    @SerializedName("mask_url")
    val maskUrl: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("imageType")
    val imageType: Int? = null,
) : Parcelable
