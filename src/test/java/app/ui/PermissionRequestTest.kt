/*
 * Tests BaseActivity.requestPermission for the camera permission. When the permission is not yet
 * granted, the system is asked and a denial goes to the first callback with its permanent flag.
 * When it is already granted, the trailing lambda runs at once.
 */
package app.ui

import android.Manifest
import android.content.pm.PackageManager
import com.pelneren.moss.common.ui.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    class HostActivity : BaseActivity()

    @Test
    fun reportsGrantedAndPermanentlyDenied() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val results = mutableListOf<String>()

        // Not granted yet: the system is asked; a denial with no rationale due is permanent.
        activity.requestPermission(activity, Manifest.permission.CAMERA, true, { permanent -> results += "denied permanent=$permanent" }) {
            results += "granted"
        }
        /**
         * The shadow records the last system request; its code and permissions are fed back into
         * onRequestPermissionsResult to simulate the user's answer.
         */
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        /**
         * Only the denial callback ran, once, with true; the granted lambda did not run.
         */
        assertEquals(listOf("denied permanent=true"), results)

        // Granted: reported straight away, without asking the system.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.requestPermission(activity, Manifest.permission.CAMERA, true, { permanent -> results += "denied permanent=$permanent" }) {
            results += "granted"
        }
        /**
         * The earlier denial is followed by the grant, and no new system request was needed.
         */
        assertEquals(listOf("denied permanent=true", "granted"), results)
    }
}
