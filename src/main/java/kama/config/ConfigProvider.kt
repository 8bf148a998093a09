package kama.config

import offline.BundleRecord

/** The offline-bundle module's settings: bundles always served from the app's assets, and the bundles to use when the assets list none. */
interface ConfigProvider {
    fun forceAssets(bundleName: String): Boolean

    fun defaultBundles(): List<BundleRecord>?
}

/** The app's settings: no bundle is forced to its built-in copy, and the assets' list is the only one. */
object DefaultConfigProvider : ConfigProvider {
    override fun forceAssets(bundleName: String): Boolean = false

    override fun defaultBundles(): List<BundleRecord>? = null
}
