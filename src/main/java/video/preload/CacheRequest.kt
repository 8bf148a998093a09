package video.preload

import media.VideoModel

/** A request to cache the first [cacheSize] bytes of [model]'s video. */
data class CacheRequest(val model: VideoModel, val cacheSize: Long)
