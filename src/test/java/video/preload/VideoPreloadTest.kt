package video.preload

import android.net.Uri
import app.bean.VideoInfo
import app.bean.VideoItem
import com.pelneren.moss.MossApplication
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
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
        val app = RuntimeEnvironment.getApplication() as MossApplication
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
