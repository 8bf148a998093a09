package app.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A video of the feeds and the detail page. [id] is also the cursor the featured feed pages by: the
 * next page starts after the video with this id.
 */
@Parcelize
data class VideoItem(
    val videoId: String = "",
    val id: String = "",
    val name: String = "",
) : Parcelable
