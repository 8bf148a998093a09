package app.like

import list.ListItem
import okhttp3.internal.toLongOrDefault

/**
 * A video's like state: whether the user likes it and its like count. [creatorId] is who made the
 * video (a like of one's own video is not counted towards the praise prompt).
 */
data class VideoLikeState(
    val videoId: String,
    val isLiked: Boolean,
    val likeCount: Long,
    val creatorId: String? = null,
) : ListItem {
    override val key: String
        get() = videoId

    override val id: Long
        get() = videoId.toLongOrDefault(0)
}
