/*
 * Tests the settings service's update check against a BackendServer with a published release, and
 * ApkInstaller on a file in the external cache. The update test polls the main looper until an
 * AppUpdateDialog is attached, because the check's reply is not ready on return. The installer
 * test reads the intent the installer started.
 */
package app.update

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.settings.AppSettingService
import app.common.util.ApkInstaller
import appupdate.AppUpdateDialog
import backend.BackendServer
import com.pelneren.moss.common.ui.activity.BaseActivity
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator
import java.io.File

/** The update check shows the update dialog when the server offers a release. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckTest {
    class HostActivity : BaseActivity()

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun offeredReleaseShowsTheDialogWithItsDescription() {
        // With force false the release is optional; its description is the text the dialog must
        // show.
        server.publishRelease(BackendServer.Release("Faster feed", "${server.url}/app.apk", force = false))
        val activity: AppCompatActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var updated: Boolean? = null

        // The callback's value is kept so it can be checked as true once the dialog is up.
        ServiceLocator.get(AppSettingService::class.java).checkUpdate(activity) { updated = it }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms, draining the main looper, and throws "no update dialog" after 10
        // seconds.
        while (activity.supportFragmentManager.fragments.none { it is AppUpdateDialog }) {
            check(System.currentTimeMillis() < deadline) { "no update dialog" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AppUpdateDialog>().single()
        assertEquals(true, updated)
        assertEquals("Faster feed", dialog.binding.settingUpdateContentTv.text.toString())
        assertTrue(server.requests.any { it.path == "/public/app/update_info" })
    }

    @Test
    fun aDownloadedApkIsHandedToTheInstallerAsAContentUri() {
        val activity: AppCompatActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Where the update download puts the apk: the app's external cache, under apk/.
        val apk = File(activity.externalCacheDir, "apk/update.apk").apply { parentFile!!.mkdirs(); writeText("apk") }

        // The installer only needs an existing file; its content is three bytes of text.
        ApkInstaller.install(activity, apk.absolutePath)

        val installer = shadowOf(activity).nextStartedActivity
        // The started intent has the APK MIME type and a content URI rather than a file path.
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("content", installer.data!!.scheme)
    }
}
