package videoplayer

import video.preload.CacheRegistry
import videolog.PlayerLogger
import player.media.VideoCacheManager

/** The video player. */
interface VideoPlayer {
    companion object {
        /** Sets the player up with [config]: its video cache, which preloading then writes to. */
        fun setLogger(config: PlayerLogger) {
            VideoCacheManager.initialize(config)
            CacheRegistry.provider = VideoCacheManager
        }
    }
}
