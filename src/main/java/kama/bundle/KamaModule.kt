/*
 * Singleton controller that holds the init config, reports readiness and serves bundle lookup,
 * loaders and preload once initialized. subscribe must run first so that InitConfig has a non-null
 * service. Reading isPaused is what calls BundleRepository.initialize and sets the initialized
 * flag that isReady reports. Each bundle query goes through withInitialized, which runs its block
 * only when the module registered for KAMA is ready, and otherwise returns null.
 */
package kama.bundle

import android.app.Application
import app.bridge.AppBundle
import app.bridge.AppHost
import app.bridge.ModuleRegistry
import app.bridge.ResourceMode
import app.bridge.StatefulObservable
import app.bridge.WebEngine
import identity.Utils
import kama.config.ConfigProvider
import kama.loader.AppLoader
import kama.repository.BundleRepository
import kama.repository.PreloadCallback
import offline.InitConfig
import java.util.LinkedHashSet

object KamaModule : StatefulObservable<InitConfig>, KamaController {

    private val DEBUG = false

    // 初始化状态标志
    private var initialized = false

    private val moduleType = WebEngine.KAMA
    override val engine: WebEngine get() = moduleType

    // 配置对象
    private val initConfig = InitConfig()
    /**
     * Always false, because DEBUG is a constant false.
     */
    override val finished: Boolean
        get() = DEBUG
    override val isReady: Boolean
        @Synchronized
        get() = initialized

    override val configProvider: ConfigProvider?
        get() = initConfig.service

    override val application: Application
        get() = AppHost.application()

    /**
     * Returns true at once when already initialized. Otherwise it tries
     * BundleRepository.initialize and records success through the setter. Both accessors lock the
     * same object, so the nested isReady and setter calls re-enter the lock.
     */
    override var isPaused: Boolean
        @Synchronized
        get() {
            // 检查是否已初始化
            if (isReady) return true
            // 尝试直接初始化
            return try {
                val direct = BundleRepository.initialize()
                // A false result leaves the flag untouched, so the next read retries
                // initialization.
                if (!direct) return false
                isPaused = true
                true
            } catch (e: Exception) {
                AppHost.logger().setTag("Kama", "初始化失败: ${e.message}")
                // A thrown exception is logged and the flag is set to false.
                isPaused = false
                false
            }
        }
        @Synchronized
        set(value) {
            initialized = value
        }

    override fun subscribe(configure: InitConfig.() -> Unit): KamaModule {
        // 配置参数
        initConfig.configure()
        // 检查基础设置
        require(initConfig.service != null) { "KamaInitConfig.service must not be null" }
        return this
    }

    fun getInitConfig(): InitConfig {
        return initConfig
    }

    override val bundleList: List<AppBundle>
        get() = withInitialized {
            BundleFinder.listBundles()
        } ?: run {
            AppHost.logger().setUserId("Kama", "KamaModule is not initialized, returning empty bundle list")
            emptyList()
        }

    override val offlineBundleList: List<AppBundle>
        get() = withInitialized {
            // Lists only repository bundles. Versions go through Utils.toIntOr with 0 as the
            // fallback.
            BundleRepository.bundles().values.map {
                AppBundle(
                    ResourceMode.OFFLINE, it.name ?: "",
                    Utils.toIntOr(it.version, 0), it.path ?: ""
                )
            }
        } ?: emptyList()

    override fun getAppLoader(bundleName: String): AppLoader? {
        return withInitialized {
            // 获取 AppBundle
            val app = bundleInfo(bundleName)
            // An unknown bundle gives a null loader and puts nothing in AppLoaderCache.
            app?.let {
                AppLoaderCache.getLoader(AppHost.application(), it)
            }
        }
    }

    override fun bundleInfo(bundleName: String): AppBundle? {
        return withInitialized {
            BundleFinder.findBundle(AppHost.application(), bundleName)
        }
    }

    override fun preload(bundleNames: LinkedHashSet<String>, callback: PreloadCallback?) {
        // When the module is not ready, preload is skipped and the callback is never passed on.
        withInitialized {
            BundleRepository.preload(bundleNames, callback)
        }
    }

    /**
     * 模块已初始化时执行，否则返回 null
     */
    private fun <O> withInitialized(function: KamaModule.() -> O): O? {
        // Uses the registered instance, not this object directly. A module that is missing, not
        // ready or not a KamaModule gives null.
        return (ModuleRegistry.findModule(moduleType)?.takeIf {
            it.isReady
        } as? KamaModule)?.run {
            function(this)
        }
    }

}
