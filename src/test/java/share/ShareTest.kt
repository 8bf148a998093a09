/*
 * Exercises the share panel of a video's detail page end to end, from the launcher's feed through
 * to the clipboard, the system share sheet and the media store, against a local backend server.
 * Each test calls openSharePanel with its own tab name, which seeds the server, opens the home and
 * detail activities and taps Share. Every activity opened is kept in opened, so stopServer can
 * pause and destroy them in reverse order. settle advances the main looper in 50 ms steps until a
 * condition holds. The storage-permission tests lower Build.VERSION.SDK_INT to 29 for the step
 * that asks for permission and set it back to 35 in a finally block.
 */
package share

import android.app.Activity
import android.net.Uri
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.detail.item.VideoDetailItemFragment
import backend.BackendServer
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.pelneren.moss.business.share.impl.ui.ShareProxyActivity
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import share.panel.SharePanelDialogFragment
import share.video.ShareVideoUtil
import share2.SharePanelProvider
import service.ServiceLocator
import kotlinx.coroutines.Deferred
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Sharing from a video's detail page (reached from the launcher's feed): the share panel's targets. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    private lateinit var server: BackendServer
    /**
     * Every controller built by open, kept so stopServer can close them newest first.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        // Destroying in reverse closes the detail page before the home page that started it, and
        // idling afterwards runs work posted during teardown before the server closes.
        opened.reversed().forEach { it.pause().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /**
     * Runs up to 400 rounds of 50 ms looper time plus a 5 ms real sleep, about 20 s of looper time
     * in all. It returns as soon as until is true and also returns quietly when rounds run out, so
     * the caller's next line reports the failure.
     */
    private fun settle(until: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(5)
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, checking a view
     * before its children; returns null when nothing matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Opens the launcher, taps the feed's only card (video "a" of tab [tab]) and the detail page's Share. */
    private fun openSharePanel(tab: String): Pair<VideoDetailActivity, SharePanelDialogFragment> {
        // Each test passes a distinct tab name, but the video id is always "a", which shareUrl
        // relies on.
        server.addTab(tab, "Shared")
        server.addVideo("a", "first", tab)
        val app = RuntimeEnvironment.getApplication()
        val home = open(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // A lambda rather than a value, so each call looks the list up afresh after the feed has
        // loaded.
        val cards = { home.window.decorView.findViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7) }
        settle { (cards()?.childCount ?: 0) > 0 }
        cards()!!.getChildAt(0).performClick()
        val detail = open(VideoDetailActivity::class.java, shadowOf(home).nextStartedActivity)
        // The item page is searched for among the detail fragment's children on each call, since
        // it appears only after the detail loads.
        val page = { detail.fragment!!.childFragmentManager.fragments.filterIsInstance<VideoDetailItemFragment>().firstOrNull() }
        // Share needs both the loaded video and the page's view, so the wait checks both.
        settle { page()?.viewModel?.itemBean?.video != null && page()?.view != null }
        page()!!.requireView().withText("Share")!!.performClick()
        val panel = { page()!!.childFragmentManager.findFragmentByTag(SharePanelDialogFragment.TAG) as? SharePanelDialogFragment }
        // Waiting for the Copy link entry shows the panel's targets are on screen, not just that
        // the fragment exists.
        settle { panel()?.view?.withText("Copy link") != null }
        return detail to panel()!!
    }

    /**
     * Built from NetworkManager.domain and video id "a".
     */
    private val shareUrl get() = "${NetworkManager.domain}/generate/ai-video/a"

    @Test
    fun copyLinkPutsTheVideosShareUrlOnTheClipboard() {
        val (detail, panel) = openSharePanel("s1")
        panel.requireView().withText("Copy link")!!.performClick()
        // The copy reports through a toast, so waiting for its text shows the click has been
        // handled.
        settle { ShadowToast.getTextOfLatestToast() == "Link copied" }

        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shareUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun moreHandsTheShareUrlToTheSystemShareSheet() {
        val (detail, panel) = openSharePanel("s2")
        panel.requireView().withText("More")!!.performClick()
        settle { shadowOf(detail).peekNextStartedActivity() != null }
        // The panel does not open the share sheet itself; it starts ShareProxyActivity, which then
        // starts the send intent.
        val proxyIntent = shadowOf(detail).nextStartedActivity
        assertEquals(ShareProxyActivity::class.java.name, proxyIntent.component!!.className)

        val proxy = open(ShareProxyActivity::class.java, proxyIntent)
        // Building the proxy with setup() runs its start-up, which starts the ACTION_SEND intent
        // taken here.
        val sheet = shadowOf(proxy).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sheet.action)
        assertEquals("text/plain", sheet.type)
        assertEquals(shareUrl, sheet.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun downloadSavesTheVideoToTheGallery() {
        val (_, panel) = openSharePanel("s3")
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val saved = ByteArrayOutputStream()
        // The shadow resolver hands this stream to whoever writes to row 1 under the external
        // video URI, so the bytes the app saves can be read back.
        resolver.registerOutputStream(android.content.ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), saved)

        panel.requireView().withText("Download")!!.performClick()
        settle { ShadowToast.getTextOfLatestToast() == "Saved to the album" }

        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast())
        // single() fails if the save inserted no row or more than one.
        val entry = resolver.insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entry.uri)
        assertEquals("DCIM/hailuo", entry.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // The bytes written through the registered stream must equal this exact text.
        assertEquals("placeholder video of a with watermark", saved.toString(Charsets.UTF_8.name()))
    }

    @Test
    fun aDeniedStoragePermissionEndsTheSaveWithItsMessage() {
        val (detail, panel) = openSharePanel("s4")
        // Below Android 13 saving asks for the storage permission.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            panel.requireView().withText("Download")!!.performClick()
            settle { shadowOf(detail).lastRequestedPermission != null }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        val request = shadowOf(detail).lastRequestedPermission
        // Only WRITE_EXTERNAL_STORAGE is asked for.
        assertEquals(listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The test answers the request itself, with the request's own code and a single
        // PERMISSION_DENIED.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle { ShadowToast.getTextOfLatestToast() == "Permission denied" }

        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        // No download reached the server and nothing was inserted, so a denial stops the save
        // before any network or storage work.
        assertTrue(server.requests.none { it.path.startsWith("/files/downloads/") })
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().contentResolver).insertStatements.isEmpty())
    }

    /** Has [host] save the video below Android 13 and denies the storage permission; the save's result. */
    private fun saveDenied(detail: VideoDetailActivity, host: Fragment): Deferred<List<Uri>> {
        // pickImages is called directly rather than through the panel's button, so the same denial
        // path can be checked with different host fragments.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        val saved = try {
            ServiceLocator.get(SharePanelProvider::class.java).pickImages(host, listOf("${server.url}/files/downloads/a.mp4"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // The request is read from the detail activity, whichever fragment hosted the save.
        val request = shadowOf(detail).lastRequestedPermission
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The Deferred completes only after the denial has been handled, which settle drives by
        // running the looper.
        settle { saved.isCompleted }
        assertTrue(server.requests.none { it.path.startsWith("/files/downloads/") })
        return saved
    }

    @Test
    fun aDeniedStoragePermissionEndsTheDetailPagesSave() {
        val (detail, _) = openSharePanel("s5")

        // Uses the detail page's own fragment as the host.
        assertTrue(saveDenied(detail, detail.fragment!!).isCompleted)
    }

    @Test
    fun aDeniedStoragePermissionEndsTheSharePanelsSave() {
        val (detail, panel) = openSharePanel("s6")

        // Uses the share panel dialog as the host.
        assertTrue(saveDenied(detail, panel).isCompleted)
    }

    @Test
    fun anErrorReplyIsNotSavedToTheGallery() {
        val app = RuntimeEnvironment.getApplication()
        // Called directly with the app context and a file the server answers with an error; a null
        // result and no insert show that such a reply is not saved.
        val saved = ShareVideoUtil.downloadVideoToGallery(app, "${server.url}/files/downloads/missing.mp4", "saved_1.mp4")

        assertEquals(null, saved)
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }
}
