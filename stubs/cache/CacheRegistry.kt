/*
 * Stand-in for the remote-config framework's cache registry (the framework itself cannot be had).
 * Each registered store gets a cache under its config key: once enabled, it hands the cached config
 * to the settings bound to that key, and fetches a new one on the store's executor when the cached
 * one is missing or older than the store's TTL, keeping it (with its time) in MMKV.
 */
package cache

import android.util.Log
import com.tencent.mmkv.MMKV
import com.weaver.app.ultron.core.setting.IUltronSetting
import config.ConfigStore
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object CacheRegistry {
    private val caches = ConcurrentHashMap<String, ConfigCache>()

    fun register(store: ConfigStore): ConfigCache =
        caches.getOrPut(store.configKey) { ConfigCache(store) }

    fun getCache(key: String): ConfigCache? = caches[key]

    class ConfigCache internal constructor(private val store: ConfigStore) {
        private val settings = CopyOnWriteArrayList<IUltronSetting>()

        @Volatile
        var isEnabled = false
            private set

        private val repo: MMKV
            get() = MMKV.mmkvWithID(store.repositoryName)

        /** Settings that receive this config each time it is loaded. */
        fun bind(setting: IUltronSetting) {
            settings.addIfAbsent(setting)
            cached()?.let { setting.update(it) }
        }

        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
            if (!enabled) return
            val cached = cached()
            cached?.let(::deliver)
            val savedAt = repo.decodeLong(timeKey, 0L)
            if (cached == null || System.currentTimeMillis() - savedAt >= store.cacheTtl) refresh()
        }

        /** Fetches the config now, on the store's executor; a failed fetch keeps the cached one. */
        fun refresh() {
            store.executor.execute {
                val json = store.fetchConfig()
                val parsed = runCatching { JSONObject(json) }.getOrNull()
                if (parsed == null) {
                    store.log(Log.WARN, TAG, "fetch ${store.configKey} failed")
                    return@execute
                }
                repo.encode(store.configKey, json)
                repo.encode(timeKey, System.currentTimeMillis())
                deliver(parsed)
            }
        }

        /** The cached config, or null when none was fetched yet. */
        val json: JSONObject?
            get() = cached()

        private val timeKey: String
            get() = store.configKey + "_saved_at"

        private fun cached(): JSONObject? =
            repo.decodeString(store.configKey)?.let { runCatching { JSONObject(it) }.getOrNull() }

        private fun deliver(config: JSONObject) {
            settings.forEach { it.update(config) }
        }
    }

    private const val TAG = "CacheRegistry"
}
