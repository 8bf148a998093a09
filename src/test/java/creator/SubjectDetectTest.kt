/*
 * Runs the subject detection page against a local test server. Each test stores a generated PNG
 * under the upload path, then opens the page with a parameter pointing at it. It pumps the main
 * looper until the view model leaves its loading state. A 400-pixel picture yields a content state
 * whose confirm button finishes the page with RESULT_OK and the subject. An 8-pixel picture brings
 * up the face-detect-fail dialog, whose confirm cancels the page. Setup points the network layer
 * at the server, then signs in; teardown logs out, clears the property and stops the server.
 */
package creator

import account.event.LogoutFrom
import android.app.Activity
import android.os.Looper
import app.account.AccountManager
import app.creator.facedetect.FaceDetectFailDialog
import app.generation.BrariTorParam
import app.generation.CreateType
import app.generation.ImageData
import app.paging.ContentState
import backend.BackendServer
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.detect.ui.BrariTorActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import login.dialog.signInAnonymously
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
import subject.DetectedSubject

/** Subject detection on an uploaded picture, as the create flow's step handler starts it. */
@RunWith(RobolectricTestRunner::class)
class SubjectDetectTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        signInAnonymously()
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /** The detection page for a picture of [size] pixels uploaded to the file store, once it has its answer. */
    private fun detect(name: String, size: Int): BrariTorActivity {
        // A blank size-by-size RGB PNG is encoded in memory; the map key matches the path of the
        // url built on the next line, so the page fetches this picture.
        server.storedFiles["/moss/upload/$name"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val param = BrariTorParam(CreateType.S2V, ImageData(id = name, url = "${server.url}/moss/upload/$name"))
        val page = Robolectric.buildActivity(BrariTorActivity::class.java, BrariTorActivity.newIntent(RuntimeEnvironment.getApplication(), param)).setup().get()
        // At most 15 s of real time; on timeout the loop just ends and the test's own assertions
        // report the state it reached.
        val end = System.currentTimeMillis() + 15_000
        while (page.fragment!!.viewModel.state.value is app.paging.LoadingState && System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 50 ms, and the short real sleep lets replies
            // from the server thread arrive before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return page
    }

    @Test
    fun theDetectedSubjectIsPickedAndConfirmed() {
        val page = detect("portrait.png", 400)
        assertTrue(page.fragment!!.viewModel.state.value is ContentState)
        page.findViewById<android.view.View>(R.id.subject_confirm)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val subject = shadowOf(page).resultIntent.getParcelableExtra<DetectedSubject>(BrariTorActivity.KEY_DETECT_IMAGE)!!
        // The subject's id is expected to be the upload's name with a character- prefix.
        assertEquals("character-portrait.png", subject.characterId)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aSubjectTooSmallShowsTheFaceDetectFailDialog() {
        val page = detect("tiny.png", 8)
        // One more idle so the dialog's fragment transaction is committed before it is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = page.fragment!!.childFragmentManager.findFragmentByTag(FaceDetectFailDialog.TAG) as FaceDetectFailDialog
        // Changing the picture closes the page without a subject.
        dialog.confirm()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
    }
}
