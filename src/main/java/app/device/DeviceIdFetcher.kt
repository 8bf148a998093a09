package app.device

import app.privacy.PrivacyController
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Suspends until the device id has been delivered.
suspend fun fetchDeviceId(): String = suspendCoroutine { cont ->
    PrivacyController.doOnDeviceIdReady { did, _ ->
        cont.resume(did)
    }
}
