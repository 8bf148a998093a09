/*
 * Stand-in for the remote-config framework's config lookup: the config cached under a key, read
 * through the cache registry (stubs/cache/CacheRegistry.kt).
 */
package config

import cache.CacheRegistry

object ConfigManager {
    fun getConfig(key: String): CacheRegistry.ConfigCache? = CacheRegistry.getCache(key)
}
