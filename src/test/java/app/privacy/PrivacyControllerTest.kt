/*
 * Checks that PrivacyController holds back waiting callbacks and the device id until consent is
 * given, and that a waiting callback runs only once. Consent is withdrawn by setting the Kotlin
 * delegate behind grantUserPermission through reflection.
 */
package app.privacy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.properties.ReadWriteProperty

/**
 * Only the property reference ::consent is used, as the KProperty argument to the delegate's
 * setValue.
 */
private var consent = true

@RunWith(RobolectricTestRunner::class)
class PrivacyControllerTest {
    /** There is no revoke in the app; the stored consent flag is set back through its delegate. */
    @Suppress("UNCHECKED_CAST")
    private fun storeConsent(granted: Boolean) {
        // Kotlin keeps a delegated property's delegate in a field named after the property with a
        // $delegate suffix.
        val field = PrivacyController::class.java.getDeclaredField("grantUserPermission\$delegate")
        field.isAccessible = true
        (field.get(PrivacyController) as ReadWriteProperty<Any?, Boolean>).setValue(PrivacyController, ::consent, granted)
    }

    @Test
    fun consentGatesWaitingCallbacksAndIds() {
        RuntimeEnvironment.getApplication()
        PrivacyController.saveDeviceId("device-1", 1)
        storeConsent(false)
        var ran = 0
        PrivacyController.doOnPrivacyGranted { ran++ }
        assertEquals(0, ran)
        // Without consent the stored device id is withheld and an empty string is returned.
        assertEquals("", PrivacyController.getDeviceIdOrEmpty())

        PrivacyController.grantPermission()
        assertEquals(1, ran)
        assertEquals("device-1", PrivacyController.getDeviceIdOrEmpty())
        // A second grant must not run the callback again.
        PrivacyController.grantPermission()
        assertEquals(1, ran)
    }
}
