/*
 * Supplies a config store, bound as a ConfigStoreProvider, that fetches the app's common
 * configuration and passes on only its "data" object as JSON text. CommonConfigStore also sends
 * log calls to Logger and gives the config framework its repository name, cache key, cache
 * lifetime and executor.
 */
package app.setting

import android.util.Log
import com.pelneren.moss.common.util.runSafely
import service.ServiceBinding
import network.manager.NetworkManager
import org.json.JSONObject
import log.Logger
import coroutine.AppDispatchers
import java.util.concurrent.ExecutorService
import config.ConfigStore
import config.ConfigStoreProvider

/**
 * 通用配置模块
 */
@ServiceBinding(ConfigStoreProvider::class)
class CommonConfigModule : ConfigStoreProvider {
    
    override fun createStore(): ConfigStore = CommonConfigStore()
    
    class CommonConfigStore : ConfigStore {
        // Only the DEBUG, INFO, WARN and ERROR levels are logged; any other level, such as
        // Log.VERBOSE, matches no branch and is dropped.
        override fun log(level: Int, tag: String, msg: String) {
            when (level) {
                Log.DEBUG -> Logger.d(tag) { msg }
                Log.INFO -> Logger.i(tag) { msg }
                Log.WARN -> Logger.w(tag) { msg }
                Log.ERROR -> Logger.e(tag) { msg }
            }
        }
        
        // Yields "" when the response or its body is null, when "data" is missing or not a JSON
        // object, or when runSafely gives null.
        override fun fetchConfig(): String {
            return runSafely {
                val url = "/public/api/config/app/common_config"
                val rsp = NetworkManager.getJson<String>(url)
                val body = rsp?.body ?: ""
                val json = JSONObject(body)
                json.optJSONObject("data")?.toString() ?: ""
            } ?: ""
        }
        
        override val repositoryName: String = "UltronRepository"
        override val configKey: String = "common_config"
        // 6 × 60 × 60 × 1000 = 21,600,000 ms.
        override val cacheTtl: Long = 6 * 60 * 60 * 1000L // 6小时
        override val executor: ExecutorService
            get() = AppDispatchers.executorService()
    }
}
