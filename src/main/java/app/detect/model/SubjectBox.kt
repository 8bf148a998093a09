package app.detect.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Where a detected subject lies on its image, in the image's pixels. */
@Parcelize
data class SubjectBox(
    @SerializedName("x") val x: Float = 0f,
    @SerializedName("y") val y: Float = 0f,
    @SerializedName("width") val width: Float = 0f,
    @SerializedName("height") val height: Float = 0f,
) : Parcelable
