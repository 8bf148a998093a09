/*
 * Serves a 1 MB body from an in-process HTTP server on a free loopback port and builds a player
 * model for a feed item pointing at it. The test then asks the preload cache for it, retrying
 * until the player cache reports the first PRELOAD_SIZE bytes as cached or 10 seconds pass. The
 * server is stopped in finally, whatever the outcome.
 */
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
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v.mp4") { ex ->
            val body = ByteArray(1024 * 1024)
            // The body's length is declared up front, so it is sent with a fixed content length.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/v.mp4"
            val model = PlayerModelFactory.create(VideoItem(video = VideoInfo(primaryUrl = url)))
            // The player's cache is set up by a start-up hook on a background thread: a preload asked
            // before it is ready is asked again, as the feed does for each card it shows.
            val cached = { runCatching { VideoCacheManager.isCached(Uri.parse(url), CacheRegistry.PRELOAD_SIZE) }.getOrDefault(false) }
            val deadline = System.currentTimeMillis() + 10_000
            while (!cached() && System.currentTimeMillis() < deadline) {
                // Each round asks again, runs main-looper tasks and waits 300 ms, giving at most
                // about 33 rounds before the deadline.
                runCatching { CacheRegistry.preload(model.cacheKey()) }
                org.robolectric.shadows.ShadowLooper.idleMainLooper()
                Thread.sleep(300)
            }
            assertTrue(VideoCacheManager.isCached(Uri.parse(url), CacheRegistry.PRELOAD_SIZE))
        } finally {
            server.stop(0)
        }
    }
}
