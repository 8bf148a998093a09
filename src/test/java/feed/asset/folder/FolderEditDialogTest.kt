/*
 * Drives the folder-name dialog end to end against a local BackendServer. Each test starts the
 * server, points NetworkManager at it through a system property and clears any session, then waits
 * for the automatic login before opening the dialog. The test types a padded name, checks the
 * character counter, taps save and polls the main looper until the SaveCallback fires. It then
 * compares the callback's id and name with the single folder the server stored. Teardown undoes
 * the setup, so the next test starts logged out with no server address set.
 */
package feed.asset.folder

import account.event.LogoutFrom
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import feed.binding.FolderEditDialogBinding
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The folder name dialog creates the folder on the server and hands its id back. */
@RunWith(RobolectricTestRunner::class)
class FolderEditDialogTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        // The property has to be set before any request is made, so that every call from the app
        // reaches this test's server.
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Clears any user left by an earlier test, so the login the test waits for is a fresh one
        // made against this server.
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Runs queued main-looper work, then sleeps 10 ms of real time so server replies on other
     * threads can land; check fails with "timed out" once 10 seconds pass.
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
    fun savingANewNameCreatesTheFolder() {
        var loggedIn = false
        // Both the subscription callback and isLoggedIn must be true before the dialog opens, so
        // it has a user to create the folder for.
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        idleUntil { loggedIn && AccountManager.isLoggedIn() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var saved: Pair<String, String?>? = null
        FolderEditDialog.show(activity.supportFragmentManager, null, object : FolderEditDialog.SaveCallback {
            override fun onSaved(isCreate: Boolean, folderId: String, name: String?) {
                saved = folderId to name
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("FolderEditDialog") as FolderEditDialog
        val binding = dialog.binding as FolderEditDialogBinding

        // Two spaces, five letters and two spaces make 9 characters, so the counter counts the raw
        // text; the name saved below is the trimmed "Trips".
        binding.etName.setText("  Trips  ")
        assertEquals("9/30", binding.tvCounter.text.toString())
        binding.tvSave.performClick()
        idleUntil { saved != null }

        val userId = AccountManager.currentUser()!!.userId!!
        // single() fails if the server holds no folder or more than one, so exactly one create
        // request reached it.
        val folder = server.folders(userId).single()
        assertEquals(folder.id to "Trips", saved)
        assertEquals("Trips", folder.name)
    }
}
