/*
 * Holds one video's download links, which Gson reads and Android components pass to each other as
 * a Parcelable.
 */
package app.download

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Each link defaults to an empty string, but id has no default and must always be given.
 */
@Parcelize
data class VideoDownloadBean(
    @SerializedName("downloadURL")
    val downloadURL: String = "",
    @SerializedName("downloadURLWithWatermark")
    val downloadURLWithWatermark: String = "",
    @SerializedName("downloadURLWithoutWatermark")
    val downloadURLWithoutWatermark: String = "",
    val id: String,
) : Parcelable
