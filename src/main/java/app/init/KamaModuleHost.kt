package app.init

import app.bridge.StatefulObservable
import kama.bundle.KamaModule
import kama.config.DefaultConfigProvider
import service.ServiceBinding

/** Hands the offline-bundle module, set up with the app's bundle settings, to the bridge SDK at start. */
@ServiceBinding(ResultLauncherHost::class)
class KamaModuleHost : ResultLauncherHost {
    override fun getLauncher(): StatefulObservable<*> = KamaModule.subscribe { service = DefaultConfigProvider }
}
