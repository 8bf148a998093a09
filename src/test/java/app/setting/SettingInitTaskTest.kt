package app.setting

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import app.privacy.PrivacyController
import backend.BackendServer
import network.manager.NetworkManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import setting.repository.SettingRepository

@RunWith(RobolectricTestRunner::class)
class SettingInitTaskTest {
    @Test
    fun startUpAppliesTheStoredNightMode() {
        RuntimeEnvironment.getApplication()
        // The stored mode (night by default) is what the app starts in.
        assertEquals(SettingRepository.nightMode, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aDeviceWithoutAnIdRegistersWithTheServerAndKeepsTheIdItGets() {
        val app = RuntimeEnvironment.getApplication()
        BackendServer.start().use { server ->
            System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
            try {
                // A device without an id (an earlier test's app may have kept one), and the hook as
                // the app's start runs it, now that the server is there.
                PrivacyController.saveDeviceId("", 0)
                SettingInitTask().onApplicationCreateMainThread(app)
                val deadline = System.currentTimeMillis() + 10_000
                while (PrivacyController.getDeviceIdOrEmpty().isEmpty() && System.currentTimeMillis() < deadline) {
                    ShadowLooper.idleMainLooper()
                    Thread.sleep(10)
                }
                assertTrue(PrivacyController.getDeviceIdOrEmpty().startsWith("device-"))
                assertTrue(PrivacyController.isNewDevice())
                assertTrue(server.requests.any { it.path == "/v1/api/user/device/register" && it.body.contains(PrivacyController.getUuidOrEmpty()) })
            } finally {
                System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
            }
        }
    }
}
