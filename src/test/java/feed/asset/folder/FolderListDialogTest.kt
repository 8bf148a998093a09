/*
 * Checks that the add-to-folder sheet, opened through the VideoFeedHost service, lists the user's
 * folders and adds the given videos to the tapped one, against a local BackendServer. After
 * waiting for the automatic login, the test seeds a creation on the server and creates a folder
 * through AssetRepository. It then opens the sheet and polls the main looper until the dialog, its
 * inner list fragment and one row appear. Tapping the row must pass that folder to the callback
 * and leave the server's only folder holding the video id.
 */
package feed.asset.folder

import account.event.LogoutFrom
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.account.AccountManager
import app.bean.FolderInfo
import app.feed.asset.AssetRepository
import app.module.DependencyModule
import backend.BackendServer
import feed.delegate.FolderListFragment
import kotlinx.coroutines.runBlocking
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator
import videofeed.VideoFeedHost
import videofeed.VideoListArgs

/** The add-to-folder sheet lists the user's folders and adds the videos to the one picked. */
@RunWith(RobolectricTestRunner::class)
class FolderListDialogTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Runs main-looper work and sleeps 10 ms per round until the condition holds; check fails with
     * "timed out" after 10 seconds.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun pickingAFolderAddsTheVideos() {
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        idleUntil { loggedIn && AccountManager.isLoggedIn() }
        val userId = AccountManager.currentUser()!!.userId!!
        server.addCreation(userId, "v1", "First")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        var picked: FolderInfo? = null
        // runBlocking waits for the create call, so the folder exists before the sheet loads its
        // list; its id is what the pick must return.
        val folderId = runBlocking { AssetRepository.createFolder("Trips") }.data!!.folderID

        // The callback stores the FolderInfo the sheet hands back; it stays null until a row is
        // chosen.
        ServiceLocator.get(VideoFeedHost::class.java).showFeed(fm, VideoListArgs(listOf("v1"))) { picked = it }
        idleUntil { fm.findFragmentByTag(FolderListDialog.TAG) != null }
        val dialog = fm.findFragmentByTag(FolderListDialog.TAG) as FolderListDialog
        val list = dialog.childFragmentManager.findFragmentByTag("FolderListFragment") as FolderListFragment
        // One entry is expected, the folder created above.
        idleUntil { list.viewModel.adapter.getDataCount() == 1 }
        // Robolectric makes no layout pass on its own, so the list is measured and laid out in a
        // 1000 by 1000 box to create the row view that gets tapped.
        val row = list.recyclerView!!.also { it.measure(0, 0); it.layout(0, 0, 1000, 1000) }.getChildAt(0)
        row.performClick()
        idleUntil { picked != null }

        assertEquals(folderId, picked!!.folderIdValue)
        // The server must hold exactly one folder, and its videos must be just v1, the id passed
        // in VideoListArgs.
        assertEquals(listOf("v1"), server.folders(userId).single().videoIds)
    }
}
