package detail

import androidx.lifecycle.MutableLiveData
import app.bean.VideoItem
import app.bean.VideoUserInfo
import app.like.VideoLikeState
import app.statekit.ModelUpdate

/** What the detail page shows of its item (or of the image tab chosen): its content, and its like state. */
data class DetailState(
    val content: VideoItem,
    val interactionState: MutableLiveData<ModelUpdate<VideoLikeState>>? = null,
) {
    /** The viewer's view of the video (like, bookmark, like count). */
    val info: VideoUserInfo? get() = content.videoInfo

    /** The video's current processing state level (1 generating, 2 queued), or null when it has none. */
    val rawStatus: Int? get() = content.videoStats?.firstOrNull()?.level
}
