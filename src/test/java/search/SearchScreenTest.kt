package search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.BackendServer
import com.pelneren.moss.business.search.impl.core.ui.SearchActivity
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A search shows the server's videos whose name holds the query. */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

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

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    @Test
    fun aQueryShowsTheMatchingVideos() {
        server.addVideo("a", "Cats at play", "t1")
        server.addVideo("b", "Dog walk", "t1")
        server.addVideo("c", "Wild cat", "t1")

        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity.getViewModel().updateQuery("cat")
        activity.getViewModel().search("cat")
        val root = composeRoot(activity.window.decorView)!!
        val shown = { texts(root.semanticsOwner.unmergedRootSemanticsNode).filter { it in setOf("Cats at play", "Dog walk", "Wild cat") } }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (shown().size == 2) return@repeat
            Thread.sleep(5)
        }
        assertEquals(listOf("Wild cat", "Cats at play"), shown())
    }
}
