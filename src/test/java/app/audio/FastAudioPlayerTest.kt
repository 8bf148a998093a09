/*
 * Plays a video file from the local backend through FastAudioPlayer and records the listener's
 * callbacks. The test advances main-looper time in 50 ms steps for up to 400 rounds. It expects
 * exactly a loading event and then a stop event for that URL, no start event, and no current media
 * left afterwards.
 */
package app.audio

import android.os.Looper
import app.media.MediaData
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The short-audio player: a piece it cannot play is reported loading, then stopped. */
@RunWith(RobolectricTestRunner::class)
class FastAudioPlayerTest {

    @Test
    fun aPieceThatCannotBePlayedLoadsThenStops() {
        val server = BackendServer.start()
        val events = mutableListOf<String>()
        FastAudioPlayer.addListener(object : FastAudioPlayer.PlaybackListener {
            override fun onLoading(data: MediaData?) { events += "loading ${data?.url}" }
            override fun onStart(data: MediaData?) { events += "start" }
            override fun onStop(data: MediaData?, isInterrupted: Boolean) { events += "stop ${data?.url}" }
        })
        // The URL points to a video file rather than audio, the piece the player is expected to
        // fail on.
        val url = server.url + "/files/videos/a.mp4"
        FastAudioPlayer.play(MediaData(url))
        repeat(400) {
            // Each round moves simulated time forward by 50 ms. The 5 ms real sleep gives the
            // player's own threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (events.size >= 2) return@repeat
            Thread.sleep(5)
        }
        server.close()

        assertEquals(listOf("loading $url", "stop $url"), events)
        // After a stop, the player clears its current media.
        assertNull(FastAudioPlayer.currentMedia)
    }
}
