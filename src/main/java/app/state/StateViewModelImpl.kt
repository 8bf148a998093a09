package app.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.bean.VideoItem
import app.favorite.VideoFavoriteState
import app.favorite.createVideoFavoriteState
import app.statekit.ModelUpdate

/** A video's favourite state, as a panel about the video shows and changes it. */
interface ItemStateViewModel {
    /** The video. */
    val feedItem: VideoItem

    /** The updates the favourite store publishes. */
    val favoriteStateEvent: MutableLiveData<ModelUpdate<VideoFavoriteState>>

    /** The current favourite state (readable at once, updated while observed). */
    val favoriteState: LiveData<VideoFavoriteState?>
}

/** The favourite state of [feedItem], starting from what the item says. */
class StateViewModelImpl(override val feedItem: VideoItem) : ItemStateViewModel {
    override val favoriteStateEvent = MutableLiveData(feedItem.createVideoFavoriteState())

    override val favoriteState: LiveData<VideoFavoriteState?> = MediatorLiveData<VideoFavoriteState?>(favoriteStateEvent.value?.state).apply {
        addSource(favoriteStateEvent) { value = it.state }
    }
}
