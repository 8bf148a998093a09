package player.media

import android.net.Uri
import android.util.Log
import b8.z_2
import c8.c_2
import c8.j_2
import c8.q_2
import c8.t_2
import j7.g_2
import java.io.File
import java.io.InterruptedIOException
import kotlin.jvm.internal.Ref
import m7.b_2
import okhttp3.OkHttpClient
import tk.PlayerLogger
import xk.CacheRegistry
import xk.CacheRequest
import xk.CancellableLoad

/**
 * initialize must run before any other member and before ExoVideoPlayer.setMediaModel; the
 * lateinit fields throw until then.
 */
object VideoCacheManager : CacheRegistry.Provider {

    const val cacheDirName = "exo_cache"

    lateinit var config: PlayerLogger

    lateinit var cache: t_2

    lateinit var cacheDataSourceFactory: c_2.d_2

    override fun initialize(config: PlayerLogger) {
        this.config = config
        // The cache lives in exo_cache under the app cache directory, created if missing.
        val cacheDir = File(config.context.cacheDir, cacheDirName).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        cache = t_2(cacheDir, q_2(config.maxCacheSize), g_2(config.context.applicationContext))

        val okhttpClient = OkHttpClient.Builder().build()
        cacheDataSourceFactory = c_2.d_2()
            .j(cache)
            .o(3)
            .p(b_2.b_3(okhttpClient))
            .n(CacheEventListener(config))
    }

    override fun isCached(videoUri: Uri, length: Long): Boolean {
        // The key comes from the same factory that createLoadTask reads through, so lookups match
        // what preloading writes.
        val cacheKey = cacheDataSourceFactory.h().c(z_2((videoUri)))
        // True only when bytes 0 to length are all present, which is a cached prefix and not
        // necessarily the whole video.
        return cache.A(cacheKey, 0, length)
    }

    override fun isTaskCached(task: CacheRequest): Boolean {
        return isCached(task.model.videoUri, task.cacheSize)
    }

    override fun createLoadTask(task: CacheRequest): CancellableLoad {
        val dataSource = cacheDataSourceFactory.a()
        // The progress listener needs the writer, but the writer is built with the listener; the
        // ref breaks this cycle and is filled before the task is returned.
        val cacheWriter = Ref.ObjectRef<j_2>()
        val progressListener = j_2.a_2 {
                requestLength: Long,
                bytesCached: Long,
                newBytesCached: Long ->
                    onCacheProgress(task, cacheWriter, requestLength, bytesCached, newBytesCached)
        }
        cacheWriter.element = j_2(
            dataSource,
            z_2(task.model.videoUri),
            null,
            progressListener
        )
        return PreloadTask(cacheWriter)
    }

    private fun onCacheProgress(
        task: CacheRequest,
        cacheWriter: Ref.ObjectRef<j_2>,
        requestLength: Long,
        bytesCached: Long,
        newBytesCached: Long
    ) {

        // Once task.cacheSize bytes are cached, the writer is stopped with the same call that
        // cancel() uses.
        if (bytesCached >= task.cacheSize) {
            config.log(
                Log.DEBUG, "MMPlayer",
                "onCacheProgress reach cacheSize requestLength:$requestLength " +
                        " bytesCached:$bytesCached " +
                        " newBytesCached:$newBytesCached"
            )
            cacheWriter.element?.b()
        }
    }

    private class CacheEventListener(private val logger: PlayerLogger) : c_2.c_3 {

        override fun a(reason: Int) {
            logger.log(Log.DEBUG, "MMPlayer", "onCacheIgnored  reason:$reason")
        }

        override fun b(cacheSizeBytes: Long, cachedBytesRead: Long) {
            logger.log(
                Log.DEBUG, "MMPlayer", "onCachedBytesRead  cacheSizeBytes:$cacheSizeBytes " +
                        "cachedBytesRead:$cachedBytesRead"
            )

        }

    }

    private class PreloadTask(
        private val cacheWriter: Ref.ObjectRef<j_2>
    ) : CancellableLoad {

        override fun run() {
            // Failures are logged, not rethrown; an InterruptedIOException is logged as a
            // cancellation, and "finish" is logged on every exit.
            try {
                cacheWriter.element!!.a()
            } catch (e: InterruptedIOException) {
                config.log(Log.DEBUG, "MMPlayer", "load video cancelled")
            } catch (e: Exception) {
                config.log(Log.DEBUG, "MMPlayer", "load video exception:$e")
            } finally {
                config.log(Log.DEBUG, "MMPlayer", "load video finish")
            }
        }

        override fun cancel() {
            // Exceptions from stopping are only logged, so cancel does not throw them back to the
            // caller.
            try {
                cacheWriter.element!!.b()
            } catch (e: Exception) {
                config.log(Log.DEBUG, "MMPlayer", "load video cancel exception:$e")
            }
        }
    }
}
