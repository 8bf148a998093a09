package videopost

import app.bean.VideoItem
import app.list.ListItem
import app.res.R
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo
import com.pelneren.moss.common.util.toResString
import okhttp3.internal.toLongOrDefault

data class VideoPostState(val videoId: String, val isPost: Boolean) : ListItem {
    /**
     * The key keeps the raw id string.
     */
    override val key: String
        get() = videoId.toString()
    /**
     * An id that is not a valid long becomes 0, e.g. "abc" gives 0.
     */
    override val id: Long
        get() = videoId.toLongOrDefault(0L)


    fun getPostButtonText(): String = if (!isPost) {
        R.string.post_button_unposted.toResString()
    } else {
        R.string.post_button_posted.toResString()
    }
}

/**
 * A missing video gives an empty id. Only a postStatus of 1 counts as posted.
 */
fun VideoItem.createVideoPostState(): ModelUpdate<VideoPostState> {
    val videoState = VideoPostState(
        videoId = this.getVideo()?.getVideoId() ?: "",
        isPost = this.getVideo()?.getPostStatus() == 1
    )
    return ModelUpdate(
        model = videoState,
        stateUpdateInfo = StateUpdateInfo(videoState, fullUpdate = false, commit = false),
        updateTypeId = "VideoPostState"
    )
}
