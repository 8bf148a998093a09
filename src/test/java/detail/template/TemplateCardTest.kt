package detail.template

import account.event.LogoutFrom
import android.os.Looper
import android.widget.TextView
import app.account.AccountManager
import app.video.more.VideoDetailNavigator
import app.video.more.VideoMoreInfo
import backend.BackendServer
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import login.dialog.signInAnonymously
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
import service.ServiceLocator
import java.time.Duration

/** The template card over the launcher: fetched, shown while the home tab is in front, creating with it or opening its detail. */
@RunWith(RobolectricTestRunner::class)
class TemplateCardTest {

    private lateinit var server: BackendServer
    private var home: org.robolectric.android.controller.ActivityController<HomeActivity>? = null

    @Before
    fun startServer() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        home?.pause()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun theTemplateCardShowsTheFetchedTemplateAndCreatesWithItOrOpensItsDetail() {
        server.addTab("t1", "Templates")
        server.addVideo("tpl", "Dancing cat", "t1")
        signInAnonymously()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).also { home = it }.setup().get()
        var finished = false
        ServiceLocator.get(VideoDetailNavigator::class.java).showInfoDialog(VideoMoreInfo("tpl", "link")) { finished = true }
        val card = { home.supportFragmentManager.fragments.filterIsInstance<TemplateCardDialog>().firstOrNull()?.binding }
        repeat(400) { if (card() == null) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) } }
        assertEquals(true, finished)
        val root = card()!!.root
        assertEquals("Dancing cat", root.findViewById<TextView>(R.id.template_title)!!.text.toString())

        root.findViewById<android.view.View>(R.id.template_create)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(true, VideoCreateActivity::class.java.name in started)

        card()!!.coverImage.performClick()
        assertEquals(VideoDetailActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
