package detail

import androidx.lifecycle.MutableLiveData
import app.bean.VideoItem
import app.like.VideoLikeState
import app.statekit.ModelUpdate

/** What the detail page shows of its item (or of the image tab chosen): its content, and its like state. */
data class DetailState(
    val content: VideoItem,
    val interactionState: MutableLiveData<ModelUpdate<VideoLikeState>>? = null,
)
