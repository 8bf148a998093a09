/*
 * Keeps one AppLoader per bundle name and builds it on first request from the bundle's resource
 * mode. Offline bundles must already be in BundleRepository and are marked in use there. Asset
 * bundles need no lookup. clear() empties the cache, so the next getLoader builds a fresh loader.
 */
package kama.bundle

import android.content.Context
import app.bridge.AppBundle
import app.bridge.ResourceMode
import kama.loader.AppLoader
import kama.loader.AssetsAppLoader
import kama.loader.OfflineAppLoader
import kama.repository.BundleRepository
import java.util.concurrent.ConcurrentHashMap

object AppLoaderCache {

    private val loaderCache: ConcurrentHashMap<String, AppLoader> = ConcurrentHashMap()

    fun getLoader(context: Context, app: AppBundle): AppLoader {
        // Keyed by name only, so a later AppBundle with the same name but another mode or version
        // still gets the first loader until clear(). If createLoader throws, nothing is stored.
        return loaderCache.getOrPut(app.name) { createLoader(context, app) }
    }

    fun createLoader(context: Context, app: AppBundle): AppLoader {
        return when (app.mode) {
            ResourceMode.OFFLINE -> {
                val bundle = BundleRepository.getBundle(app.name)
                    ?: error("offlineBundle name:${app.name} not found")
                val appLoader = OfflineAppLoader(context, app, bundle)
                // Marked in use only after the loader is built.
                BundleRepository.markInUse(app.name)
                appLoader
            }

            ResourceMode.ASSETS -> {
                AssetsAppLoader(context, app)
            }
        }
    }

    fun clear() {
        loaderCache.clear()
    }
}
