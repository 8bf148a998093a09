package videoplayer

import android.view.SurfaceView
import android.view.TextureView
import media.VideoModel
import player.media.VideoCacheManager
import video.preload.CacheRegistry
import videolog.PlayerLogger

/** The video player: one video at a time, rendered into a surface or texture view. */
interface VideoPlayer {
    fun setMediaModel(model: VideoModel)
    fun setPlayWhenReady(isPlaying: Boolean)
    fun setScaleType(scaleType: ScaleType)
    fun pause()
    fun setStateListener(listener: VideoStateListener)
    fun play()
    fun prepare()
    fun stop()
    fun seekTo(position: Long)
    fun isReady(): Boolean
    fun isPlaying(): Boolean
    fun getPosition(): Long
    fun getDuration(): Long
    fun getPlaybackState(): PlaybackState
    fun setMuted(mute: Boolean)
    fun setSurfaceView(surfaceView: SurfaceView)
    fun clearSurfaceView(surfaceView: SurfaceView)
    fun setTextureViewSurface(textureView: TextureView)
    fun getVideoSize(): Pair<Int, Int>
    fun setTextureView(textureView: TextureView)
    fun setLooping(setPlayLooping: Boolean)
    fun release()
    fun setEventListener(listener: VideoEventListener)
    fun mute()
    fun restoreVolume()

    enum class ScaleType { CENTER, CENTER_CROP }

    enum class PlaybackState { Idle, Buffering, Ready, End }

    companion object {
        /** Sets the player up with [config]: its video cache, which preloading then writes to. */
        fun setLogger(config: PlayerLogger) {
            VideoCacheManager.initialize(config)
            CacheRegistry.provider = VideoCacheManager
        }
    }
}
