/*
 * During async application start, arranges for the offline bundle manager to refresh once privacy
 * is granted and a device ID is available. The two waits are chained: the privacy callback
 * registers the device-ID callback, and that callback looks up the manager and refreshes it.
 */
package app.init

import android.app.Application
import app.bridge.ModuleRegistry
import app.bridge.WebEngine
import app.bundle.OfflineBundleManager
import app.lifecycle.AppLifecycleHook
import app.privacy.PrivacyController
import service.ServiceBinding
import service.ServiceLocator

@ServiceBinding(AppLifecycleHook::class)
class OfflineBundleInitTask : AppLifecycleHook {
    override fun onApplicationCreateAsync(application: Application) {
        ModuleRegistry.getModule(WebEngine.KAMA)?.let { engine ->
            engine.isPaused
        }
        PrivacyController.doOnPrivacyGranted(::registerSettingsCallback)
    }

    companion object {
        /**
         * This runs only after privacy is granted, so the device-ID wait never starts before that.
         */
        private fun registerSettingsCallback() {
            PrivacyController.doOnDeviceIdReady { oaid, isNewDevice ->
                refreshSettings(oaid, isNewDevice)
            }
        }

        @Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
        private fun refreshSettings(oaid: String, isNewDevice: Boolean) {
            val manager = ServiceLocator.get(OfflineBundleManager::class.java)
            manager.refresh()
        }
    }
}
