package feed.home

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.feed.agent.VideoFeedFragment
import app.feed.agent.VideoItemBinder
import backend.BackendServer
import com.google.android.material.tabs.TabLayout
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import home.tab.HomeTab
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home tab's feed shows the server's explore tabs and the first tab's featured videos. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    class HomeActivity : ContainerActivity<HomeFeedFragment>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = HomeTab().createFragment() as HomeFeedFragment
    }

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
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun showsTheExploreTabsAndTheFirstTabsVideos() {
        server.addTab("t1", "Trending now")
        server.addTab("t2", "Anime")
        server.addVideo("a", "first", "t1")
        server.addVideo("b", "second", "t1", "t2")
        server.addVideo("c", "anime only", "t2")

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().fragment!!
        val tabs = home.requireView().requireViewById<TabLayout>(com.pelneren.moss.business.feed.impl.R.id.tabLayout)
        settle { tabs.tabCount == 2 }
        assertEquals(listOf("Trending now", "Anime"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val feed = { home.childFragmentManager.fragments.filterIsInstance<VideoFeedFragment>().firstOrNull { it.isVisible } }
        val shown = { feed()?.viewModel?.adapter?.items?.filterIsInstance<VideoItemBinder.Item>()?.map { it.videoBean.id } }
        settle { shown() == listOf("b", "a") }
        assertEquals(listOf("b", "a"), shown())
        val list = feed()!!.requireView().requireViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7)
        assertTrue(list.childCount > 0)
    }
}
