package app.video.more

import android.os.Parcelable
import app.bean.VideoItem
import kotlinx.parcelize.Parcelize
import page.parcel.ParentPage

/**
 * What the detail page opens: the video [itemId] (and its item when the caller has it), the page
 * it was opened from, and the [source] whose videos the pager pages through ("featured" with
 * [tabId], "post", "like", "assets" with [filterType] and [isBookmarked], "folder" with
 * [folderId]; any other source shows the opened video alone).
 */
@Parcelize
data class VideoDetailArgs(
    val itemId: String,
    val parentPage: ParentPage? = null,
    val videoItem: VideoItem? = null,
    val source: String? = null,
    val folderId: String? = null,
    val isBookmarked: Boolean = false,
    val filterType: Int? = null,
    val tabId: String? = null,
    val userId: String? = null,
) : Parcelable
