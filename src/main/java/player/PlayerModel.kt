package player

import androidx.lifecycle.MutableLiveData

/**
 * One video for the player: what to play ([videoInfo]) and the state the player reports back
 * (play state, current time and duration).
 */
class PlayerModel(val videoInfo: PlayInfo) {
    val playState = MutableLiveData(PlayerState.IDLE)
    val currentTime = MutableLiveData(0)
    val duration = MutableLiveData(0)

    /** The key the video cache keeps this video under: its address. */
    fun cacheKey(): String = videoInfo.url
}
