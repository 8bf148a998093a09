package app.download

import Wm.g_2
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * id has no default, so every Kotlin construction must pass it.
 */
@g_2
data class VideoDownloadBean(
    @SerializedName("downloadURL")
    val downloadURL: String = "",
    @SerializedName("downloadURLWithWatermark")
    val downloadURLWithWatermark: String = "",
    @SerializedName("downloadURLWithoutWatermark")
    val downloadURLWithoutWatermark: String = "",
    val id: String,
) : Parcelable
