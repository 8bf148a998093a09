package detail

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.detail.item.VideoDetailItemFragment
import backend.BackendServer
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import detail.list.RefreshState
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerState
import java.time.Duration

/** The video detail page, from the launcher's feed: it opens on the tapped video and pages through its feed. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {

    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun settle(until: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(5)
        }
    }

    /** Opens the launcher and taps the first card of its feed; returns the detail page that opened. */
    private fun openFirstFeedCard(): VideoDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val cards = { home.window.decorView.findViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7) }
        settle { (cards()?.childCount ?: 0) > 0 }
        cards()!!.getChildAt(0).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, opened.component!!.className)
        return Robolectric.buildActivity(VideoDetailActivity::class.java, opened).setup().get()
    }

    private fun VideoDetailActivity.pager(): RefreshState = fragment!!

    private fun VideoDetailActivity.page(position: Int): VideoDetailItemFragment? =
        pager().childFragmentManager.findFragmentByTag("f" + pager().pagerAdapter.getItemId(position)) as? VideoDetailItemFragment

    private fun streamed(id: String) = server.requests.any { it.path == "/files/videos/$id.mp4" }

    private fun VideoDetailItemFragment.playState() = viewModel.playerModel.value?.playState?.value

    @Test
    fun aTappedFeedCardOpensAndPlaysItsVideoAndASwipeGoesToTheNext() {
        server.addTab("t1", "Trending now")
        server.addVideo("a", "first", "t1")
        server.addVideo("b", "second", "t1")
        server.addVideo("c", "third", "t1")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.playState() == PlayerState.PLAYING && streamed("c") && detail.pager().pagerAdapter.itemCount == 3 }
        assertEquals("c", detail.page(0)!!.viewModel.item.videoId)
        assertEquals(PlayerState.PLAYING, detail.page(0)!!.playState())
        assertTrue(streamed("c"))
        assertEquals(listOf("c", "b", "a"), detail.pager().pagerAdapter.items.map { it.videoId })

        detail.pager().binding!!.viewPager.currentItem = 1
        settle { detail.page(1)?.playState() == PlayerState.PLAYING && streamed("b") }
        assertEquals("b", detail.page(1)!!.viewModel.item.videoId)
        assertEquals(PlayerState.PLAYING, detail.page(1)!!.playState())
        assertTrue(streamed("b"))
    }
}
