/*
 * Runs VideoFeedFragment for tab "t1" inside a bare container activity against a local
 * BackendServer and checks cursor paging, liking a card and impression tags. Each test seeds the
 * server, builds the activity, then polls with settle until the view model's adapter and load
 * state reach the expected shape. The server URL reaches the network layer through a system
 * property, so startServer must run before any page is built; stopServer logs out locally and
 * clears the property so the next test starts clean.
 */
package app.feed.agent

import account.event.LogoutFrom
import android.os.Looper
import app.account.AccountManager
import app.like.VideoLikeState
import app.module.DependencyModule
import app.ui.ViewModelHost
import androidx.fragment.app.Fragment
import like.LikeHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.children
import com.pelneren.moss.common.util.Anims
import app.refresh.state.IdleLoadState
import backend.BackendServer
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import videofeed.VideoFeedConfig
import java.time.Duration

/** The featured feed pages by cursor: scrolling to its end fetches the next page and appends it. */
@RunWith(RobolectricTestRunner::class)
class FeaturedFeedTest {

    /**
     * Feed for tab id 1 with extra info "t1", so only videos added under "t1" are expected; no
     * transition animation.
     */
    class FeedActivity : ContainerActivity<VideoFeedFragment>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = VideoFeedFragment.newInstance(VideoFeedConfig(tabId = 1, extraInfo = "t1"))
    }

    private lateinit var server: BackendServer

    /**
     * Minimal ViewModelHost handed to LikeHelper.like: a page name, empty event params and no
     * event model.
     */
    private val feedPage = object : ViewModelHost<Any> {
        override fun pageName() = "video_home_page"
        override fun eventParams(): MutableMap<String, Any> = mutableMapOf()
        override fun eventModel(): Any? = null
        override fun attachFragment(fragment: Fragment) = Unit
    }

    @Before
    fun startServer() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Up to 300 rounds, each advancing the main looper clock 50 ms and sleeping 5 ms for
     * background work; returns as soon as until() holds and falls through without failing when it
     * never does, leaving the next assertion to report it.
     */
    private fun settle(until: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(5)
        }
    }

    /**
     * The recorded server requests to the featured cursor endpoint, in the order they arrived.
     */
    private fun featuredQueries() = server.requests.filter { it.path.endsWith("/featured/cursor") }

    @Test
    fun scrollingToTheEndAppendsTheNextPage() {
        // 25 videos in tab t1 (v25 is the latest, listed first), one in another tab.
        (1..25).forEach { server.addVideo("v$it", "video $it", "t1") }
        server.addVideo("other", "elsewhere", "t2")

        val page = Robolectric.buildActivity(FeedActivity::class.java).setup().get().fragment!!
        val vm = page.viewModel
        // A first page of 20 items: 25 videos in t1 minus the 5 left for the next page.
        settle { vm.adapter.getDataCount() == 20 && vm.loadState.value is IdleLoadState }
        val ids = { vm.adapter.items.filterIsInstance<VideoItemBinder.Item>().map { it.videoBean.id } }
        // (25 downTo 6) is twenty ids, newest first; "other" from tab t2 never appears.
        assertEquals((25 downTo 6).map { "v$it" }, ids())

        val list = page.requireView().requireViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7)
        // Scrolling to the last adapter position triggers the load of the next page.
        list.scrollToPosition(vm.adapter.itemCount - 1)
        settle { ids().size == 25 && vm.loadState.value is IdleLoadState }

        // The second page appends the remaining five, v5 down to v1.
        assertEquals((25 downTo 1).map { "v$it" }, ids())
        // The last page ends the list with the end-of-list footer.
        assertEquals(vm.loadMoreFooter, vm.adapter.items.last())
        // The last featured request uses v6, the first page's last id, as its cursor; the query
        // string is the failure message.
        assertTrue(featuredQueries().last().query, "currentID=v6" in featuredQueries().last().query)
    }

    @Test
    fun likingAFeaturedVideoUpdatesItsCardAndTheServer() {
        var userId: String? = null
        // The account subscription yields the user id once login completes; the wait below also
        // requires isLoggedIn.
        AccountManager.getService(DependencyModule::class)!!.subscribe { userId = it?.data?.userId }
        settle { userId != null && AccountManager.isLoggedIn() }
        server.addVideo("v1", "video 1", "t1")

        val page = Robolectric.buildActivity(FeedActivity::class.java).setup().get().fragment!!
        val cards = { page.viewModel.adapter.items.filterIsInstance<VideoItemBinder.Item>() }
        settle { cards().size == 1 }
        val card = cards().single()
        assertFalse(card.likeUpdate.value!!.state.isLiked)

        // LikeHelper observes the card's likeUpdate under the view lifecycle so the result is
        // written back to the card; like returns a value whose isCompleted ends the wait.
        val done = LikeHelper().apply { observe(page.viewLifecycleOwner, card.likeUpdate) }.like(page, feedPage)
        settle { done.isCompleted }

        // One like turns the card from not liked to liked with a count of 1, and the server
        // records it for this user.
        assertEquals(VideoLikeState("v1", isLiked = true, likeCount = 1), card.likeUpdate.value!!.state)
        assertTrue(server.isLiked(userId!!, "v1"))
    }

    @Test
    fun rowsOnScreenKeepTheirImpressionCheckAcrossPauseAndResume() {
        (1..3).forEach { server.addVideo("v$it", "video $it", "t1") }
        val screen = Robolectric.buildActivity(FeedActivity::class.java).setup()
        val page = screen.get().fragment!!
        settle { page.viewModel.adapter.getDataCount() == 3 }
        val list = page.requireView().requireViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7)
        // Counts laid-out rows carrying the impression checker tag; all 3 have it after the first
        // load.
        val checked = { list.children.count { it.getTag(Anims.Id.impressionCheckerTag) != null } }
        assertEquals(3, checked())

        // Pausing and resuming must leave the tags in place, so the count stays 3.
        screen.pause().resume()
        assertEquals(3, checked())
    }
}
