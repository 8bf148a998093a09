package app.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A video of the feeds and the detail page. */
@Parcelize
data class VideoItem(val videoId: String = "") : Parcelable
