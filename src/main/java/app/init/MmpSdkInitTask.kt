/*
 * Configures BridgeHost at start with the app's column instance, event sender and platform bridge,
 * an MMKV-backed repo factory, and features built with false. The host that configure returns then
 * gets the launchers of every registered ResultLauncherHost.
 */
package app.init

import android.app.Application
import app.bridge.BridgeFactory
import bridge.BridgeFeatures
import bridge.BridgeHost
import app.bridge.KamaManager
import app.lifecycle.AppLifecycleHook
import service.ServiceLocator

class MmpSdkInitTask : AppLifecycleHook {
    override fun start(application: Application) {
        val bridge = BridgeHost.configure {
            this.application = application
            columnInstance = ColumnInstance()
            eventSender = EventSenderImpl()
            platformBridge = PlatformBridge()
            repoFactory = MmkvRepoFactory()
            features = BridgeFeatures(false)
        }
        // Hosts whose getLauncher returns null are skipped, so only non-null launchers reach
        // attach.
        val launcherObservables = ServiceLocator.getAll<ResultLauncherHost>(ResultLauncherHost::class.java)
            .asSequence()
            .toList()
            .mapNotNull { it.getLauncher() }
        bridge.attach(launcherObservables)
    }

    /**
     * Each getBridge call builds a new MmkvRepo, so the factory keeps no cache of its own.
     */
    class MmkvRepoFactory : BridgeFactory {
        override fun getBridge(repoName: String): KamaManager {
            return MmkvRepo(repoName)
        }
    }
}
