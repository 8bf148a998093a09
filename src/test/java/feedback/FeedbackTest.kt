/*
 * Walks through the feedback form from the settings page against a BackendServer. The feedback row
 * must start SettingFeedbackActivity, whose submit button stays disabled until a description is
 * typed; the form then takes a picture from a simulated picker result and submits. The test polls
 * until the activity finishes and the server has recorded a feedback. It then checks the sent
 * description, option type and file URL, and that the uploaded bytes reached the server's file
 * store. Setup resets the uploader and logs out; teardown logs out and clears the server address.
 */
package feedback

import login.dialog.signInAnonymously
import account.event.LogoutFrom
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import backend.BackendServer
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.setting.impl.ui.feedback.SettingFeedbackActivity
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The settings page's feedback row: options, text and a picture sent to the server. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // The uploader keeps the server address it was made with: a new one for this test's server.
        app.upload2.OssUploader.reset()
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Measures and lays out the list in a 1080 by 1920 box so that view holders exist, taps the
     * item at that adapter position, and runs queued main-looper work. The !! fails if the
     * position still has no holder after layout.
     */
    private fun RecyclerView.clickItem(position: Int) {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun feedbackWithTextAndPictureReachesTheServerAndEmptyTextIsRefused() {
        signInAnonymously()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The tap only records an intent for the feedback page; the next line takes it and the
        // page is built from it.
        settings.findViewById<android.view.View>(R.id.setting_feedback)!!.performClick()
        val intent = shadowOf(settings).nextStartedActivity
        val activity = Robolectric.buildActivity(SettingFeedbackActivity::class.java, intent).setup().get()
        idle()
        val submit = activity.findViewById<android.view.View>(R.id.feedback_submit)!!

        // The option at position 1 is sent as type 2, as checked at the end.
        activity.findViewById<RecyclerView>(R.id.feedback_options)!!.clickItem(1)
        // Without a description the button is disabled, so a tap does not reach it (performClick
        // would call its listener all the same, and start a submission that reads the form later).
        assertFalse(submit.isEnabled)

        activity.findViewById<EditText>(R.id.feedback_description)!!.setText("The feed froze")
        // Tapping the first image slot asks for a picture with startActivityForResult.
        activity.findViewById<RecyclerView>(R.id.feedback_images)!!.clickItem(0)
        // A three-byte temp file, so the upload can be compared byte for byte.
        val picture = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Answers that request with RESULT_OK and the file's Uri, as a picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
        assertTrue(submit.isEnabled)
        submit.performClick()

        val deadline = System.currentTimeMillis() + 20_000
        // Both conditions must hold: the page closes after sending, and the server has recorded
        // the body; the wait gives up after 20 seconds.
        while (!activity.isFinishing || server.feedbacks.isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "feedback not sent" }
            idle()
            Thread.sleep(10)
        }
        // single() also proves that exactly one feedback was sent.
        val sent = server.feedbacks.single().body
        assertEquals("The feed froze", sent.get("desc").asString)
        assertEquals(2, sent.get("type").asInt)
        val url = sent.getAsJsonArray("fileList").single().asString
        // The file URL is the server address, then /moss/upload/, then the temp file name, so the
        // upload used this test's server.
        assertEquals("${server.url}/moss/upload/${picture.name}", url)
        assertArrayEquals(byteArrayOf(1, 2, 3), server.storedFiles["/moss/upload/${picture.name}"])
    }
}
