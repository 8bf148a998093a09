package search

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import backend.BackendServer
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import com.pelneren.moss.business.search.impl.core.ui.SearchActivity
import network.manager.NetworkManager
import search.ui.SearchState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Typing a query and pressing the keyboard's search key lists the server's videos whose name holds it, page by page; "create same" on one opens the create page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchScreenTest {

    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        // Frames only as the test moves the clock: the loading spinner animates without end.
        ShadowChoreographer.setPaused(true)
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** The screen, drawn on each step: Compose lays out what changed when it is drawn. */
    private var screen: View? = null

    private fun settle(until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            screen?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            if (until()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun aQueryListsTheMatchingVideosOnCardsLoadsMoreAtTheEndAndOpensADetailPage() {
        server.addVideo("b", "Dog walk", "t1")
        (1..25).forEach { server.addVideo("c$it", "Cat $it", "t1") }

        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        screen = activity.window.decorView
        val root = composeRoot(activity.window.decorView)!!
        val all = { nodes(root.semanticsOwner.unmergedRootSemanticsNode) }
        val texts = { all().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } } }
        val field = { all().first { it.config.getOrNull(SemanticsProperties.EditableText) != null } }
        settle { field().config.getOrNull(SemanticsProperties.Focused) == true }

        field().config[SemanticsActions.SetText].action!!(AnnotatedString("cat"))
        settle { field().config[SemanticsProperties.EditableText].text == "cat" }
        field().config[SemanticsActions.OnImeAction].action!!()

        val results = { (activity.getViewModel().searchState.value as? SearchState.Success)?.recommendList?.map { it.videoItem.id } }
        settle { results()?.size == 20 }
        assertEquals((25 downTo 6).map { "c$it" }, results())
        // The first cards are drawn with their titles, each loading its cover from the address the server gave.
        settle { "Cat 25" in texts() && server.requests.any { it.path == "/files/covers/c25.png" } }
        assertTrue("Cat 25" in texts())
        assertTrue(server.requests.any { it.path == "/files/covers/c25.png" })

        // Scrolling to the end loads the next page, the last one.
        val grid = { all().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null } }
        grid().config[SemanticsActions.ScrollToIndex].action!!(19)
        settle { results()?.size == 25 }
        assertEquals((25 downTo 1).map { "c$it" }, results())
        val noMore = "- " + activity.getString(search.R.string.search_no_more) + " -"
        settle { grid().config[SemanticsActions.ScrollToIndex].action!!(25); noMore in texts() }
        assertTrue(noMore in texts())

        // A result opens its video's detail page (one Compose screen a test: Compose's frame clock
        // outlives the test's application).
        val card = { all().firstOrNull { node -> node.config.getOrNull(SemanticsActions.OnClick) != null && nodes(node).any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("video cover") == true } } }
        settle { root.view.requestLayout(); card() != null }
        card()!!.config[SemanticsActions.OnClick].action!!()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, opened.component!!.className)
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, opened).setup().get().fragment!!
        settle { detail.pagerAdapter.itemCount > 0 }
        assertTrue(detail.pagerAdapter.items.first().videoId in results()!!)
    }
}
