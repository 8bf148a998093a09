package kama.bundle

import android.app.Application
import app.bridge.AppBundle
import app.bridge.ModuleRegistry
import app.bridge.StatefulObservable
import app.bridge.WebEngine
import kama.config.ConfigProvider
import kama.loader.AppLoader
import kama.repository.PreloadCallback
import offline.InitConfig

/** The offline-bundle module as the app sees it: which bundles there are and how their files open. */
interface KamaController : StatefulObservable<InitConfig> {
    val finished: Boolean

    val configProvider: ConfigProvider?

    val application: Application

    val bundleList: List<AppBundle>

    val offlineBundleList: List<AppBundle>

    fun getAppLoader(bundleName: String): AppLoader?

    fun bundleInfo(bundleName: String): AppBundle?

    fun preload(bundleNames: LinkedHashSet<String>, callback: PreloadCallback?)

    override val isFinished: Boolean get() = finished

    companion object {
        /** The module attached to the bridge SDK for the Kama engine, if any. */
        fun current(): KamaController? = ModuleRegistry.getModule(WebEngine.KAMA) as? KamaController
    }
}
