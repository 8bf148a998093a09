package player

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import media.VideoModel

/**
 * One video for the player: what to play ([videoInfo]) and the state the player reports back
 * (play state, current time and duration).
 */
class PlayerModel(val videoInfo: PlayInfo) {
    val playState = MutableLiveData(PlayerState.IDLE)
    val currentTime = MutableLiveData(0)
    val duration = MutableLiveData(0)
    val isBuffering: MutableLiveData<Boolean>? = MutableLiveData(false)

    /** The video the cache keeps for this model: its address. */
    fun cacheKey(): VideoModel = VideoModel(Uri.parse(videoInfo.url))
}
