/*
 * Parcelable Gson model with a video's feed URL and two download URLs, one with a watermark and
 * one without, where absent keys become empty strings.
 */
package app.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Suppress("PropertyName")
@Parcelize
data class VideoURLsBean(
    @SerializedName("feedURL")
    val feedURL: String = "",
    @SerializedName("downloadURLWithWatermark")
    val downloadURLWithWatermark: String = "",
    @SerializedName("downloadURLWithoutWatermark")
    val downloadURLWithoutWatermark: String = "",
) : Parcelable
