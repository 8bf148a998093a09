package video.preload

import android.net.Uri
import media.VideoModel
import videolog.PlayerLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The video cache the player reads through, and the preloading of list videos into it: each
 * preloaded video has its first [PRELOAD_SIZE] bytes cached in the background, once.
 */
object CacheRegistry {
    /** The first bytes of a video that a preload caches. */
    const val PRELOAD_SIZE = 512 * 1024L

    /** The cache; preloading does nothing until the player is set up. */
    @Volatile
    var provider: Provider? = null

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "video-preload").apply { isDaemon = true } }

    /** The preloads in progress, by video address. */
    private val loads = ConcurrentHashMap<Uri, CancellableLoad>()

    fun preload(model: VideoModel) {
        val provider = provider ?: return
        // A video without an address has nothing to cache.
        if (model.videoUri.toString().isEmpty()) return
        val request = CacheRequest(model, PRELOAD_SIZE)
        executor.execute {
            if (!provider.isTaskCached(request)) {
                val load = provider.createLoadTask(request)
                loads[model.videoUri] = load
                try {
                    load.run()
                } finally {
                    loads.remove(model.videoUri, load)
                }
            }
        }
    }

    /** The player now reads [model]'s video itself: its preload, if one runs, stops. */
    fun onModelSet(model: VideoModel) {
        loads.remove(model.videoUri)?.cancel()
    }

    interface Provider {
        fun initialize(config: PlayerLogger)

        fun isCached(videoUri: Uri, length: Long): Boolean

        fun isTaskCached(task: CacheRequest): Boolean

        fun createLoadTask(task: CacheRequest): CancellableLoad
    }
}
