package search

import account.event.LogoutFrom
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
import app.account.AccountManager
import app.generation.CreateParam
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.search.impl.core.ui.SearchActivity
import network.manager.NetworkManager
import search.repository.SearchRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** "Create same" on a search result opens the create page with that video's settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchCreateSameTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        SearchRepository.clearHistory()
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    @Test
    fun createSameOpensTheCreatePageWithTheVideosSettings() {
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val activity = controller.get()
        val screen = activity.window.decorView
        fun settle(until: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!until() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
                Thread.sleep(5)
            }
        }
        settle { loggedIn && AccountManager.isLoggedIn() }
        server.addVideo("d1", "Dog surfing", "t1")
        val root = composeRoot(screen)!!
        val all = { nodes(root.semanticsOwner.unmergedRootSemanticsNode) }
        val field = { all().first { it.config.getOrNull(SemanticsProperties.EditableText) != null } }
        settle { field().config.getOrNull(SemanticsProperties.Focused) == true }
        field().config[SemanticsActions.SetText].action!!(AnnotatedString("dog"))
        settle { field().config[SemanticsProperties.EditableText].text == "dog" }
        field().config[SemanticsActions.OnImeAction].action!!()

        val createSame = activity.getString(R.string.search_create_same)
        val button = { all().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == createSame } } }
        settle { button() != null }
        generateSequence(button()) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!()
        settle { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoCreateActivity::class.java.name, intent.component?.className)
        val param = intent.getParcelableExtra<CreateParam>(VideoCreateActivity.KEY_CREATE_PARAM)!!
        assertEquals("t2v", param.createType.value)
        assertEquals("Dog surfing", param.prompt)
        controller.pause().stop().destroy()
    }
}
