package video.preload

import android.net.Uri
import app.bean.VideoInfo
import app.bean.VideoItem
import app.init.LoggerInitTask
import com.pelneren.moss.MossApplication
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.PlayerModelFactory
import player.media.VideoCacheManager
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VideoPreloadTest {
    @Test
    fun aFeedVideoIsPreloadedIntoThePlayersCache() {
        // The cache's index is an SQLite database, which Robolectric opens with its native
        // runtime: it has none for Linux on Arm.
        assumeFalse(System.getProperty("os.name") == "Linux" && System.getProperty("os.arch") == "aarch64")
        val app = RuntimeEnvironment.getApplication() as MossApplication
        LoggerInitTask().start(app)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v.mp4") { ex ->
            val body = ByteArray(1024 * 1024)
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/v.mp4"
            val model = PlayerModelFactory.create(VideoItem(video = VideoInfo(primaryUrl = url)))
            CacheRegistry.preload(model.cacheKey())
            val deadline = System.currentTimeMillis() + 5000
            while (!VideoCacheManager.isCached(Uri.parse(url), CacheRegistry.PRELOAD_SIZE) &&
                System.currentTimeMillis() < deadline
            ) Thread.sleep(100)
            assertTrue(VideoCacheManager.isCached(Uri.parse(url), CacheRegistry.PRELOAD_SIZE))
        } finally {
            server.stop(0)
        }
    }
}
