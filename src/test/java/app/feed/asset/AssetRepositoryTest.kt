/*
 * Calls AssetRepository's suspend functions directly inside runBlocking against a local
 * BackendServer, once an account has logged in, to check that folders count their videos and that
 * a batch delete takes a video out of the library. setUp publishes the server URL as a system
 * property and logs out, and tearDown logs out and clears it, so every test waits for its own
 * login.
 */
package app.feed.asset

import account.event.LogoutFrom
import android.os.Looper
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user's asset library and folders, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AssetRepositoryTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Starting logged out means the wait in the test sees a fresh login, not a session left by
        // an earlier test.
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun foldersCollectTheUsersVideosAndDeletedVideosLeaveTheLibrary() = runBlocking {
        var done = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { done = true }
        // Pumps the main looper until the subscription has fired and the account reports a login;
        // this loop has no timeout.
        while (!done || !AccountManager.isLoggedIn()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val userId = AccountManager.currentUser()!!.userId!!
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")

        // Folders belong to the logged-in user; the new folder's id is used for the add call.
        val folderId = AssetRepository.createFolder("Trips").data!!.folderID
        assertEquals(true, AssetRepository.addVideoToFolder(folderId, listOf("v1", "v2")).isSuccess)
        // v1 was already put in the folder; deleting it from the library must also affect the
        // folder count.
        assertEquals(true, AssetRepository.postBatchDelete(listOf("v1")).isSuccess)

        val mine = AssetRepository.getMyVideoCursor(isBookmarked = false, filterType = FolderScope.All)
        // Only v2 remains in the unbookmarked library listing.
        assertEquals(listOf("v2"), mine!!.data!!.items!!.map { it.id })
        val folder = AssetRepository.getFolderList(filterType = FolderScope.All).data!!.folders!!.single().dirInfo!!
        // The folder keeps its name and counts one file, v2, after v1 was deleted.
        assertEquals("Trips" to 1, folder.dirName to folder.fileCount)
    }
}
