package app.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One tag of a video as the server gives it: its label, its small images, and its [type] ("normal", or "preview" to open the images). */
@Parcelize
data class VideoTagBean(
    val label: String? = null,
    val imageUrls: List<String>? = null,
    val type: String? = null,
) : Parcelable
