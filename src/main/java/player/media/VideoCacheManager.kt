/*
 * Builds one process-wide disk cache and a cache-backed data source factory that playback and
 * preloading share. It also reports whether the first bytes of a video are already cached. It
 * creates cancellable preload tasks that write a video into the cache and stop once the request's
 * cacheSize is reached. initialize must run before any other member or player is used, since the
 * cache, factory and logger are lateinit.
 */
package player.media

import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import java.io.InterruptedIOException
import kotlin.jvm.internal.Ref
import androidx.media3.datasource.okhttp.OkHttpDataSource
import okhttp3.OkHttpClient
import videolog.PlayerLogger
import video.preload.CacheRegistry
import video.preload.CacheRequest
import video.preload.CancellableLoad

@UnstableApi
object VideoCacheManager : CacheRegistry.Provider {

    const val cacheDirName = "exo_cache"

    lateinit var config: PlayerLogger

    lateinit var cache: SimpleCache

    lateinit var cacheDataSourceFactory: CacheDataSource.Factory

    override fun initialize(config: PlayerLogger) {
        this.config = config
        val cacheDir = File(config.context.cacheDir, cacheDirName).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        // SimpleCache allows one instance per directory in a process, so calling initialize a
        // second time on the same directory throws. Eviction is least-recently-used, with the byte
        // limit taken from config.maxLogFileSize.
        cache = SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor(config.maxLogFileSize), StandaloneDatabaseProvider(config.context.applicationContext))

        val okhttpClient = OkHttpClient.Builder().build()
        // FLAG_BLOCK_ON_CACHE makes a read wait while another reader or writer holds the cached
        // span. FLAG_IGNORE_CACHE_ON_ERROR switches to the network when the cache fails.
        cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setUpstreamDataSourceFactory(OkHttpDataSource.Factory(okhttpClient))
            .setEventListener(CacheEventListener(config))
    }

    override fun isCached(videoUri: Uri, length: Long): Boolean {
        // The key comes from the same key factory that playback reads use, so preloaded data and
        // playback lookups match.
        val cacheKey = cacheDataSourceFactory.cacheKeyFactory.buildCacheKey(DataSpec((videoUri)))
        // True only if every byte from 0 up to length is cached.
        return cache.isCached(cacheKey, 0, length)
    }

    override fun isTaskCached(task: CacheRequest): Boolean {
        return isCached(task.model.videoUri, task.cacheSize)
    }

    override fun createLoadTask(task: CacheRequest): CancellableLoad {
        val dataSource = cacheDataSourceFactory.createDataSource()
        // The progress listener must cancel the writer, but the writer is constructed with that
        // listener, so a mutable holder is filled in after construction.
        val cacheWriter = Ref.ObjectRef<CacheWriter>()
        val progressListener = CacheWriter.ProgressListener {
                requestLength: Long,
                bytesCached: Long,
                newBytesCached: Long ->
                    onCacheProgress(task, cacheWriter, requestLength, bytesCached, newBytesCached)
        }
        cacheWriter.element = CacheWriter(
            dataSource,
            DataSpec(task.model.videoUri),
            null,
            progressListener
        )
        return PreloadTask(cacheWriter)
    }

    private fun onCacheProgress(
        task: CacheRequest,
        cacheWriter: Ref.ObjectRef<CacheWriter>,
        requestLength: Long,
        bytesCached: Long,
        newBytesCached: Long
    ) {

        // Example: with cacheSize 512_000, a progress report of 524_288 bytes cancels the writer.
        // cache() then throws InterruptedIOException, which run logs as cancelled.
        if (bytesCached >= task.cacheSize) {
            config.log(
                Log.DEBUG, "MMPlayer",
                "onCacheProgress reach cacheSize requestLength:$requestLength " +
                        " bytesCached:$bytesCached " +
                        " newBytesCached:$newBytesCached"
            )
            cacheWriter.element?.cancel()
        }
    }

    private class CacheEventListener(private val logger: PlayerLogger) : CacheDataSource.EventListener {

        override fun onCacheIgnored(reason: Int) {
            logger.log(Log.DEBUG, "MMPlayer", "onCacheIgnored  reason:$reason")
        }

        override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
            logger.log(
                Log.DEBUG, "MMPlayer", "onCachedBytesRead  cacheSizeBytes:$cacheSizeBytes " +
                        "cachedBytesRead:$cachedBytesRead"
            )

        }

    }

    private class PreloadTask(
        private val cacheWriter: Ref.ObjectRef<CacheWriter>
    ) : CancellableLoad {

        override fun run() {
            try {
                // Blocks the calling thread until the data is written, the writer is cancelled or
                // an error occurs, so run belongs off the main thread.
                cacheWriter.element!!.cache()
            } catch (e: InterruptedIOException) {
                config.log(Log.DEBUG, "MMPlayer", "load video cancelled")
            } catch (e: Exception) {
                config.log(Log.DEBUG, "MMPlayer", "load video exception:$e")
            } finally {
                config.log(Log.DEBUG, "MMPlayer", "load video finish")
            }
        }

        override fun cancel() {
            try {
                // Cancelling before run starts or after it finishes is harmless, and any exception
                // is only logged.
                cacheWriter.element!!.cancel()
            } catch (e: Exception) {
                config.log(Log.DEBUG, "MMPlayer", "load video cancel exception:$e")
            }
        }
    }
}
