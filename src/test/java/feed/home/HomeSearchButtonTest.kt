/*
 * Launches HomeActivity and taps controls in the home header by their visible text or content
 * description, as a user would. The search bar must start SearchActivity. Each of three create
 * buttons must send a function_bar_click analytics event whose function parameter names its type;
 * a listener added to TrackEventRegistry collects these events. Taps go through the private tap
 * extension, which climbs from the labelled view to the nearest view with a click listener.
 */
package feed.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import android.view.ViewGroup
import app.analytics.TrackEventListener
import app.analytics.TrackEventRegistry
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.pelneren.moss.business.search.impl.core.ui.SearchActivity
import backend.BackendServer
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home feed's header: the search bar opens the search screen, each create button starts its own type. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchButtonTest {

    /**
     * The view followed by all its descendants, depth first, including views that are not shown.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() }?.toList() ?: emptyList())

    /** Taps the view showing [label] (its text or description) as a user would: the clickable view under it takes the tap. */
    private fun View.tap(label: String) {
        // Only shown views count. For each match, the first view up the parent chain, itself
        // included, that has a click listener takes the tap. firstNotNullOf throws if no match has
        // one, and when a label appears twice the first match in tree order wins.
        all().filter { it.isShown && ((it as? TextView)?.text ?: it.contentDescription)?.toString() == label }
            .firstNotNullOf { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } }
            .performClick()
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

    @Test
    fun searchBarOpensTheSearchScreenAndCreateButtonsStartTheirType() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // 100 ms of simulated time lets the header's posted setup run before it is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = activity.window.decorView

        root.tap("Search videos")
        // nextStartedActivity takes the intent off the queue, so later checks do not see it again.
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val started = mutableListOf<Any?>()
        // Every other event name is ignored; params!! expects this event always to carry
        // parameters.
        TrackEventRegistry.addListener(TrackEventListener { name, params -> if (name == "function_bar_click") started += params!!.get("function") })
        listOf("Image to video", "Text to video", "Asset to image").forEach { root.tap(it) }
        shadowOf(Looper.getMainLooper()).idle()
        // The order matches the taps: Image to video gives i2v, Text to video gives t2v, Asset to
        // image gives a2i.
        assertEquals(listOf("i2v", "t2v", "a2i"), started)
    }
}
