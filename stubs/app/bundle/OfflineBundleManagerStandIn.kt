/*
 * Stand-in for the offline web-bundle updater of the in-house mini-program (Kama/mmp) SDK, which
 * cannot be had here. A real refresh asks the bundle server for newer bundles and downloads them;
 * neither the SDK's bundle repository nor a bundle server is part of this build, so a refresh only
 * records that it was asked for and downloads nothing.
 */
package app.bundle

import log.Logger
import service.ServiceBinding

@ServiceBinding(OfflineBundleManager::class)
class OfflineBundleManagerStandIn : OfflineBundleManager {
    override fun refresh() {
        Logger.info("OfflineBundle") { "refresh requested; no bundle server in this build, nothing downloaded" }
    }
}
