/*
 * Holds one video's post flag as a list item, and builds it from a VideoItem wrapped as a partial,
 * uncommitted model update.
 */
package videopost

import app.bean.VideoItem
import list.ListItem
import app.res.R
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo
import com.pelneren.moss.common.util.ColorUtils
import okhttp3.internal.toLongOrDefault

data class VideoPostState(val videoId: String, val isPost: Boolean) : ListItem {
    override val key: String
        get() = videoId.toString()
    override val id: Long
        get() = videoId.toLongOrDefault(0L)


    fun getPostButtonText(): String = if (!isPost) {
        ColorUtils.getString(R.string.post_button_unposted)
    } else {
        ColorUtils.getString(R.string.post_button_posted)
    }
}

fun VideoItem.createVideoPostState(): ModelUpdate<VideoPostState> {
    val videoState = VideoPostState(
        videoId = this.videoId,
        isPost = this.video?.postStatus == 1
    )
    return ModelUpdate(
        state = videoState,
        updateInfo = StateUpdateInfo(videoState, fullUpdate = false, commit = false),
        id = "VideoPostState"
    )
}
