/*
 * Adds InspirationFragment to a bare activity and checks that it places a child page in its
 * fragment container and sends one page_view for discover_page. Events are gathered by a listener
 * added to TrackEventRegistry before the fragment exists, so no event sent while it is created is
 * missed.
 */
package home.inspiration

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.analytics.TrackEventListener
import app.analytics.TrackEventRegistry
import com.pelneren.moss.business.home.impl.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The discover page: the wallet's page in its container, a page view once shown. */
@RunWith(RobolectricTestRunner::class)
class InspirationFragmentTest {

    @Test
    fun showsTheWalletPageAndSendsItsPageView() {
        val received = mutableListOf<Pair<String, JSONObject?>>()
        TrackEventRegistry.addListener(TrackEventListener { name, params -> received += name to params })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = InspirationFragment()

        // commitNow attaches the fragment at once; the idle after it runs the work the fragment
        // posts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        // The child page must be in the fragment's own container.
        assertNotNull(page.childFragmentManager.findFragmentById(R.id.fragment_container))
        // The wallet's page inside sends its own page view.
        val view = received.single { it.first == "page_view" && it.second?.optString("page") != "subscription_detail_page" }
        // single() above fails unless exactly one other page_view arrived; this checks that it
        // names discover_page.
        assertEquals("discover_page", view.second!!.getString("page"))
    }
}
