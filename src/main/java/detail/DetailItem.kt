package detail

import androidx.lifecycle.MutableLiveData
import app.bean.VideoItem
import app.like.VideoLikeState
import app.like.createVideoLikeState
import app.statekit.ModelUpdate

/** A list or detail item that shows one video. */
interface DetailItem {
    val videoBean: VideoItem

    /** The same video, under the name the template cards read it by. */
    val videoItem: VideoItem
        get() = videoBean

    /** The video's like state, which the like store of the item's view keeps up to date. */
    val likeUpdate: MutableLiveData<ModelUpdate<VideoLikeState>>
}

/** The [DetailItem] of [videoBean], for items that delegate to it. */
class DetailItemData(override val videoBean: VideoItem) : DetailItem {
    override val likeUpdate = MutableLiveData(videoBean.createVideoLikeState())
}
