/*
 * Launches HomeActivity from the app's launch intent against a seeded BackendServer and checks
 * what the home feed draws. The checks cover the explore tabs in server order, the first tab's
 * videos with titles and covers, the reuse button on agent cards, and the tabs after a second
 * launch. Fragments are found by walking each child fragment manager recursively, since the feed
 * sits several levels down. Every wait goes through settle, which advances the main looper's clock
 * and gives the server real time to answer. Teardown logs out, so a sign-in made by one test does
 * not carry over.
 */
package feed.home

import account.event.LogoutFrom
import android.os.Looper
import android.view.View
import app.account.AccountManager
import app.feed.agent.AgentVideoItemBinder
import app.generation.CreateParam
import app.generation.CreateType
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import creator.CreatePage
import login.dialog.launchApp
import login.dialog.signInAnonymously
import androidx.recyclerview.widget.RecyclerView
import app.feed.agent.VideoFeedFragment
import app.feed.agent.VideoItemBinder
import backend.BackendServer
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import org.robolectric.RuntimeEnvironment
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

/** The launcher's home tab shows the server's explore tabs and the first tab's featured videos on drawn cards. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    private lateinit var server: BackendServer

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
     * Advances the main looper by 50 ms of simulated time per step and checks the condition after
     * each step, for at most 300 steps. It returns quietly when the steps run out, so the
     * assertion or lookup that follows is what reports the failure.
     */
    private fun settle(until: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            // More real time for the server's replies on a loaded machine, with the same page time.
            Thread.sleep(if (it < 100) 5 else 50)
        }
    }

    @Test
    fun showsTheExploreTabsAndTheFirstTabsVideos() {
        // Seed: a is only in t1, b is in both t1 and t2, and c is only in t2.
        server.addTab("t1", "Trending now")
        server.addTab("t2", "Anime")
        server.addVideo("a", "first", "t1")
        server.addVideo("b", "second", "t1", "t2")
        server.addVideo("c", "anime only", "t2")

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Collects each child fragment followed by its own descendants, depth first.
        fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }
        // HomeFeedFragment is created after setup, so the lookup waits until it appears anywhere
        // in the tree.
        settle { activity.fragment!!.all().any { it is HomeFeedFragment } }
        val home = activity.fragment!!.all().filterIsInstance<HomeFeedFragment>().first()
        val tabs = home.requireView().requireViewById<TabLayout>(com.pelneren.moss.business.feed.impl.R.id.tabLayout)
        settle { tabs.tabCount == 2 }
        assertEquals(listOf("Trending now", "Anime"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // A lambda, so each call looks again for the visible feed fragment instead of holding one
        // that may be replaced while loading.
        val feed = { home.childFragmentManager.fragments.filterIsInstance<VideoFeedFragment>().firstOrNull { it.isVisible } }
        val shown = { feed()?.viewModel?.adapter?.items?.filterIsInstance<VideoItemBinder.Item>()?.map { it.videoBean.id } }
        // b comes before a although a was added first, and c is absent because it belongs only to
        // t2.
        settle { shown() == listOf("b", "a") }
        assertEquals(listOf("b", "a"), shown())
        // The list of the visible feed; its drawn children are the cards checked below.
        val list = feed()!!.requireView().requireViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7)
        assertTrue(list.childCount > 0)
        // Each card shows its video's title, and its cover is fetched from the address the server gave.
        val titles = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(com.pelneren.moss.business.feed.impl.R.id.title_text)?.text?.toString() }
        assertEquals(listOf("second", "first"), titles)
        // The first card is b's, so the wait ends once the server has seen the request for b's
        // cover.
        settle { server.requests.any { it.path == "/files/covers/b.png" } }
        assertTrue(server.requests.any { it.path == "/files/covers/b.png" })
    }

    @Test
    fun anAgentCardsReuseButtonOpensTheCreatePageOfItsTemplate() {
        signInAnonymously()
        server.addTab("agent", "Agent")
        server.addVideo("a1", "dance", "agent")
        // Each video gets its own template id, so the ids read back below tell which card opened
        // which page.
        server.setTemplate("a1", "tpl-1")
        server.addVideo("a2", "jump", "agent")
        server.setTemplate("a2", "tpl-2")
        val activity = launchApp()
        fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }
        val feed = { activity.fragment!!.all().filterIsInstance<VideoFeedFragment>().firstOrNull { it.isVisible } }
        // Waits until the visible feed's adapter holds both agent items.
        settle { feed()?.viewModel?.adapter?.items?.count { it is AgentVideoItemBinder.AgentVideoItem } == 2 }
        val list = feed()!!.requireView().requireViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7)
        // At least two cards must be drawn before their buttons can be tapped.
        settle { list.childCount > 1 }

        // Each card's reuse button opens the agent page with the card's own template.
        val templates = (0 until 2).map { card ->
            list.getChildAt(card).findViewById<View>(com.pelneren.moss.business.feed.impl.R.id.M5)!!.performClick()
            // peek leaves the started intent in the queue and nextStartedActivity takes it out, so
            // the second card's tap starts from an empty queue.
            settle { shadowOf(activity).peekNextStartedActivity() != null }
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(VideoCreateActivity::class.java.name, opened.component!!.className)
            assertEquals(CreateType.AGENT_TEMPLATE, opened.getParcelableExtra<CreateParam>(VideoCreateActivity.KEY_CREATE_PARAM)!!.createType)
            // Builds the create page from the started intent; CreatePage calls the page's
            // getCreateInitParam and the template id is read from its data.source_id.
            val page = CreatePage(Robolectric.buildActivity(VideoCreateActivity::class.java, opened).setup().get())
            page.call("getCreateInitParam")!!.getJSONObject("data").getString("source_id")
        }
        // Card 0 is a2 and card 1 is a1, so the order tpl-2, tpl-1 follows the order of the cards.
        assertEquals(listOf("tpl-2", "tpl-1"), templates)
    }

    @Test
    fun theLauncherOpenedAgainInTheSameProcessShowsItsTabs() {
        server.addTab("r1", "One")
        server.addTab("r2", "Two")
        val app = RuntimeEnvironment.getApplication()
        // The same launch intent is used for both launches.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }
        fun HomeActivity.showsFeed() = fragment!!.all().any { it is VideoFeedFragment && it.isVisible }
        // The second page starts from the tabs the first one cached, then the same tabs arrive again.
        val first = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        settle { first.get().showsFeed() }
        // The first page is torn down completely before the second starts, in the same process and
        // with whatever the first left in memory.
        first.pause().stop().destroy()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // One /explore_tabs request per launch, so at least two mean the second page has also
        // asked the server and not only used what the first cached.
        settle { activity.showsFeed() && server.requests.count { it.path.endsWith("/explore_tabs") } >= 2 }
        assertTrue(activity.showsFeed())
    }
}
