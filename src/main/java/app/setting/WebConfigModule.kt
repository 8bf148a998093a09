/*
 * Supplies a config store, bound as a ConfigStoreProvider, that fetches the web configuration and
 * passes on only its "data" object as JSON text. It logs, caches and schedules in the same way as
 * the common config store, but uses its own endpoint, repository name and web_config key.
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
 * 网页配置模块
 */
@ServiceBinding(ConfigStoreProvider::class)
class WebConfigModule : ConfigStoreProvider {
    
    override fun createStore(): ConfigStore = WebConfigStore()
    
    class WebConfigStore : ConfigStore {
        // Levels outside DEBUG, INFO, WARN and ERROR match no branch and are not logged.
        override fun log(level: Int, tag: String, msg: String) {
            when (level) {
                Log.DEBUG -> Logger.d(tag) { msg }
                Log.INFO -> Logger.i(tag) { msg }
                Log.WARN -> Logger.w(tag) { msg }
                Log.ERROR -> Logger.e(tag) { msg }
            }
        }
        
        // Returns "" for a null body, for a missing or non-object "data", or when runSafely gives
        // null.
        override fun fetchConfig(): String {
            return runSafely {
                val url = "/public/api/config/web/common_config"
                val rsp = NetworkManager.getJson<String>(url)
                val body = rsp?.body ?: ""
                val json = JSONObject(body)
                json.optJSONObject("data")?.toString() ?: ""
            } ?: ""
        }
        
        override val repositoryName: String = "WebConfig_UltronRepository"
        override val configKey: String = "web_config"
        // 21,600,000 ms, that is six hours.
        override val cacheTtl: Long = 6 * 60 * 60 * 1000L
        override val executor: ExecutorService
            get() = AppDispatchers.executorService()
    }
}
