/*
 * Tests the me tab's profile editing on a home activity left signed in by LoginFlow.startSignedIn,
 * with a BackendServer for each test. Renaming goes through the dialog that saveName fills. The
 * avatar path supplies the gallery pick and the crop result through receiveResult, and runs the
 * real ImageCropActivity in between. The final check finds the uploaded bytes in the server's
 * stored files.
 */
package profile

import account.event.LogoutFrom
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import app.account.AccountManager
import backend.BackendServer
import com.pelneren.moss.business.user.impl.R
import com.pelneren.moss.business.user.impl.ui.crop.ImageCropActivity
import login.dialog.LoginFlow
import login.dialog.idleFor
import login.dialog.waitFor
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The me tab's profile: editing the name and changing the avatar. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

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
     * Taps the name to open the edit dialog, types text and taps save. Only the newest dialog is
     * used, so a dialog left open from earlier would not be picked.
     */
    private fun saveName(home: Activity, text: String) {
        home.findViewById<TextView>(R.id.user_name)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.user_name_input)!!.setText(text)
        dialog.findViewById<android.view.View>(R.id.user_name_save)!!.performClick()
    }

    @Test
    fun editingTheNameSavesItAndAnEmptyNameIsRefused() {
        val home = LoginFlow.startSignedIn("bob@example.com")
        val name = home.findViewById<TextView>(R.id.user_name)!!

        saveName(home, "Bobby")
        waitFor { name.text.toString() == "Bobby" }

        // A blank name of two spaces must be refused with a toast.
        saveName(home, "  ")
        waitFor { ShadowToast.getTextOfLatestToast() == "name must not be empty" }
        // Giving the looper 100 ms more makes sure no late update overwrites the name before it is
        // checked.
        idleFor(100)
        assertEquals("Bobby", name.text.toString())
    }

    @Test
    fun aPickedPictureIsCroppedUploadedAndBecomesTheAvatar() {
        val home = LoginFlow.startSignedIn("carol@example.com")
        // The gallery's answer: a content address of a 300x200 picture.
        val picture = Uri.parse("content://media/external/images/media/7")
        // This is a real 300x200 PNG, so the picture read back through the content resolver can be
        // decoded.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Any read of this content address gets a fresh stream over the PNG bytes.
        shadowOf(home.contentResolver).registerInputStreamSupplier(picture) { png.toByteArray().inputStream() }

        home.findViewById<android.view.View>(R.id.user_avatar)!!.performClick()
        val pick = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture))
        // After the pick, the app reads the picture and then starts the crop screen, so the test
        // waits for that request.
        waitFor { shadowOf(home).peekNextStartedActivityForResult() != null }

        val cropRequest = shadowOf(home).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropRequest).setup().get()
        crop.findViewById<android.view.View>(R.id.confirm_button)!!.performClick()
        assertTrue(crop.isFinishing)
        // The cropped width of 200 matches the 300x200 picture's shorter side.
        assertEquals(200, shadowOf(crop).resultIntent.getIntExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0))
        // The crop's own result code and intent are handed back to the home activity, as the
        // system would do.
        shadowOf(home).receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        waitFor { AccountManager.currentUser()?.avatar.orEmpty().isNotEmpty() }
        val address = AccountManager.currentUser()!!.avatar!!
        // The avatar is a full address on the test server; removing the server's URL leaves the
        // key under which storedFiles holds the uploaded bytes.
        assertTrue(server.storedFiles.getValue(address.removePrefix(server.url)).isNotEmpty())
    }
}
