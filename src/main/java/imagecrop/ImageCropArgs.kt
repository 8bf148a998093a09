/*
 * Holds a crop request's input image URI string and optional output Uri, parcelable and
 * Gson-serialized under snake_case JSON field names.
 */
package imagecrop

import android.net.Uri
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
/**
 * @property inImageUri select image.
 * @property outImageUri  The output uri.
 */
data class ImageCropArgs(
    @SerializedName("in_image_uri") private val inImageUri: String = "",
    @SerializedName("out_image_uri") private val outImageUri: Uri? = null,
) : Parcelable {

    fun getInImageUriString(): String = inImageUri

    fun getOutImageUriValue(): Uri? = outImageUri

}
