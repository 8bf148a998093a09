package app.feed.asset

import account.event.LogoutFrom
import android.os.Looper
import android.view.View
import app.account.AccountManager
import app.feed.binder.AssetItemBinder
import app.feed.binder.SettingItemBinder
import app.module.DependencyModule
import backend.BackendServer
import feed.binding.AssetContainerBinding
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import home.databinding.HomeBinding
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

/** The launcher's assets tab: the signed-in user's library as a grid under date headers. */
@RunWith(RobolectricTestRunner::class)
class AssetTabTest {

    private lateinit var server: BackendServer
    private lateinit var userId: String

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        idleUntil { loggedIn && AccountManager.isLoggedIn() }
        userId = AccountManager.currentUser()!!.userId!!
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Opens the launcher on the assets tab and waits for the grid's first page. */
    private fun openAssets(): AssetContainerFragment {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (activity.fragment!!.binding as HomeBinding).tabContainer.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val page = activity.fragment!!.childFragmentManager.findFragmentByTag("assets") as AssetContainerFragment
        idleUntil { grid(page) != null && page.viewModel.adapter.getDataCount() > 0 }
        return page
    }

    private fun grid(page: AssetContainerFragment) =
        page.childFragmentManager.fragments.filterIsInstance<AssetFeedFragment>().firstOrNull()

    private fun assetIds(page: AssetContainerFragment) =
        page.viewModel.adapter.items.filterIsInstance<AssetItemBinder.AssetItem>().map { it.video.value!!.id }

    @Test
    fun theTabListsTheUsersVideosUnderDateHeaders() {
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")

        val page = openAssets()

        val items = page.viewModel.adapter.items
        assertEquals(SettingItemBinder.DateItem::class.java, items.first()::class.java)
        assertEquals(listOf("v2", "v1"), assetIds(page))
    }

    @Test
    fun selectingTwoAndDeletingRemovesThemFromServerAndGrid() {
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")
        server.addCreation(userId, "v3", "Third")
        val page = openAssets()
        val bar = page.binding as AssetContainerBinding

        bar.tvSelect.performClick()
        val rv = grid(page)!!.recyclerView!!.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        rv.getChildAt(1).performClick()
        rv.getChildAt(2).performClick()
        assertEquals(View.VISIBLE, bar.selectionBar.visibility)
        bar.btnDelete.performClick()
        idleUntil { assetIds(page) == listOf("v1") }

        assertEquals(listOf("v1"), server.assetIds(userId))
        assertEquals(View.GONE, bar.selectionBar.visibility)
    }
}
