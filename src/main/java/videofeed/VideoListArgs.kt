/*
 * Parcelable arguments for a video list: video ids, origin folder and event parameters.
 */
package videofeed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class VideoListArgs(
    val videoIds: List<String>,
    val originFolderId: String = "",
    val eventParams: Map<String, String> = emptyMap(),
) : Parcelable
