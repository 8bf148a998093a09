/*
 * Stores two flags through preference delegates from the "KamaManager" manager that AppHost
 * supplies. Both preferences are created when the object initializes, so the first use of
 * KamaSettings also resolves the lazy manager.
 */
package kama.bundle

import app.bridge.AppHost
import app.bridge.KamaManager

object KamaSettings {
    /**
     * The JvmName avoids a JVM signature clash with the public getManager().
     */
    @get:JvmName("managerValue") private val manager by lazy { AppHost.manager("KamaManager") }

    /**
     * Reads 0 when nothing has been stored yet.
     */
    private val hasUpdateConfigProperty = getManager().preference("has_update_bundle_config", Int::class.java, 0)
    /**
     * The setter is renamed because its default JVM name would clash with setHasUpdateConfig(Int).
     */
    @set:JvmName("storeHasUpdateConfig") private var hasUpdateConfig by hasUpdateConfigProperty

    /**
     * Reads false when nothing has been stored yet.
     */
    private val hasLaunchOptimizeProperty = getManager().preference("has_launch_optimize", Boolean::class.java, false)
    @set:JvmName("storeHasLaunchOptimize") private var hasLaunchOptimize by hasLaunchOptimizeProperty

    fun getHasLaunchOptimize2(): Boolean {
        return hasLaunchOptimize
    }

    fun getHasUpdateConfig2(): Int {
        return hasUpdateConfig
    }

    fun getManager(): KamaManager {
        return manager
    }

    fun setHasLaunchOptimize(z: Boolean) {
        hasLaunchOptimize = z
    }

    fun setHasUpdateConfig(i: Int) {
        hasUpdateConfig = i
    }
}
