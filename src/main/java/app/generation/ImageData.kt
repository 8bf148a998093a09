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
    /** The cover of an uploaded picture, where it has one. */
    @SerializedName("cover_url")
    val coverUrl: String? = null,
    /** How the create page uses the picture as a reference (kept when the picture is changed). */
    @SerializedName("refer_type")
    val referType: String? = null,
    @SerializedName("refer_strength")
    val referStrength: Float? = null,
    @SerializedName("refer_desc")
    val referDesc: String? = null,
    /** A cropped picture's face and subject addresses, where detection gave them. */
    @SerializedName("face_url")
    val faceUrl: String? = null,
    @SerializedName("subface_url")
    val subfaceUrl: String? = null,
    /** Whether the picture is a character of the character list. */
    @SerializedName("is_character")
    val isCharacter: Boolean = false,
    /** The page's own marks on a picture, kept when the picture is changed in the preview. */
    @SerializedName("tag")
    val tag: String? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("extra")
    val extra: String? = null,
) : Parcelable {
    /** A listed picture (history reference image or character) by the list's names. */
    constructor(image_url: String, title: String?, name: String? = null, thumbnail: String? = null, isCharacter: Boolean = false) :
        this(url = image_url, title = title, name = name, thumbnail = thumbnail, isCharacter = isCharacter)

    val imageUrl: String get() = url
    val previewUrl: String get() = url
    val assetId: String get() = id

    /** The picture's key (its file id), as the image lists match pictures by it. */
    fun key(): String = id

    fun url(): String = url
}
