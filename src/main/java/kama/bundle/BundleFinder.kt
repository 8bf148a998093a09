/*
 * Decides whether a bundle name is served from a downloaded offline bundle or from packaged
 * assets, and lists every known bundle. findBundle first checks a force-assets switch from the
 * current controller's config provider. It then prefers an offline bundle whose runtime directory
 * exists, unless the asset copy has a higher version, and otherwise falls back to assets. Asset
 * records come from loadConfig, which reads a JSON file in assets once and caches the result.
 * listBundles merges offline and asset names and resolves each one through findBundle.
 */
package kama.bundle

import android.content.Context
import app.bridge.AppBundle
import app.bridge.AppHost
import app.bridge.ResourceMode
import com.google.gson.reflect.TypeToken
import identity.Utils
import kama.repository.BundleRepository
import offline.BundleConfig
import offline.BundleRecord
import offline.BundleValidator
import java.io.InputStreamReader

/**
 * Bundle 查找器
 *
 * 负责查找和管理 Bundle
 */
object BundleFinder {

    private const val TAG = "BundleFinder"
    private const val CONFIG_FILE = "bundles_config.json"

    /**
     * Set by the first loadConfig call and never reset here, so every later call reuses that list,
     * even an empty fallback.
     */
    private var bundleListCache: List<BundleRecord>? = null

    fun findBundle(context: Context, bundleName: String): AppBundle? {
        if (isForceAssets(bundleName)) {
            AppHost.logger().setProperty(TAG, "force use assets bundle: $bundleName")
            return findAssetBundle(context, bundleName)
        }

        val bundle = BundleRepository.getBundle(bundleName)
        // 检查离线包是否可用
        if (bundle != null && BundleValidator.hasRuntimeDir(bundle)) {
            // 检查内置包是否存在
            val assetBundle = findAssetBundle(context, bundleName)
            // Ties go to the offline bundle: asset 5 against offline 5 keeps offline, while asset
            // 6 against offline 5 returns the asset bundle.
            if (Utils.toIntValue(assetBundle?.version) > Utils.toIntValue(bundle.version)) {
                AppHost.logger().setProperty(TAG, "use assets bundle: $bundleName, version: ${assetBundle?.version} > ${bundle.version}")
                return assetBundle
            }
            AppHost.logger().setProperty(TAG, "use offline bundle: $bundleName, version: ${bundle.version}")
            // Null name or path in the stored record becomes an empty string.
            return AppBundle(
                ResourceMode.OFFLINE,
                bundle.name ?: "",
                Utils.toIntValue(bundle.version),
                bundle.path ?: ""
            )
        }

        // 回退到内置包
        AppHost.logger().setProperty(TAG, "offline bundle not found or runtime dir not exists: $bundleName")

        // Null when the name is missing from the asset config too.
        return findAssetBundle(context, bundleName)
    }

    fun isForceAssets(bundleName: String): Boolean {
        // With no current controller, nothing is forced.
        val controller = KamaController.current() ?: return false
        return controller.configProvider?.forceAssets(bundleName) ?: false
    }

    fun findAssetBundle(context: Context, bundleName: String): AppBundle? {
        // If names repeat in the config, the first matching record wins.
        val bundle = loadConfig(context).firstOrNull { it.name == bundleName } ?: return null
        return AppBundle(
            ResourceMode.ASSETS,
            bundleName,
            Utils.toIntValue(bundle.version),
            bundle.path ?: ""
        )
    }

    /**
     * 获取所有可用的 Bundle 列表
     */
    fun listBundles(): List<AppBundle> {
        // 合并离线和内置 Bundle 列表
        val nameSet = LinkedHashSet<String>().apply {
            // The LinkedHashSet drops duplicate names and puts offline names before asset-only
            // ones.
            addAll(BundleRepository.bundles().values.mapNotNull { it.name })
            addAll(loadConfig(AppHost.application()).mapNotNull { it.name })
        }
        // 查找真实 Bundle 信息
        return nameSet.mapNotNull {
            // Each name goes through the full findBundle rules, and names that resolve to null are
            // dropped.
            findBundle(AppHost.application(), it)
        }
    }

    fun loadConfig(context: Context): List<BundleRecord> {
        // 返回缓存的配置
        bundleListCache?.let { return it }

        // 从 Assets 加载配置
        val assetConfig = loadConfigFromAssets(context)
        // The asset file wins, then the provider's defaults, then an empty list. Whatever is
        // chosen is cached, so a controller that appears later is not consulted.
        val list = assetConfig ?: KamaController.current()?.configProvider?.defaultBundles() ?: emptyList()
        bundleListCache = list
        return list
    }

    /**
     * 从 Assets 加载配置
     */
    fun loadConfigFromAssets(context: Context): List<BundleRecord>? {
        var list: List<BundleRecord>? = null
        Utils.safeRun {
            context.assets.open(CONFIG_FILE).let { stream ->
                InputStreamReader(stream, Charsets.UTF_8).buffered(8 * 1024).use { r ->
                    val json = r.readText()
                    // Empty text leaves list null, so loadConfig falls back to the defaults.
                    if (Utils.isNotEmptyText(json)) {
                        // Malformed JSON yields null here instead of throwing.
                        val bundleConfig = try {
                            Utils.gson()
                                .fromJson<BundleConfig>(json, object : TypeToken<BundleConfig>() {}.type)
                        } catch (e: Exception) {
                            null
                        }
                        list = bundleConfig?.bundles
                    }
                }
            }
        }
        return list
    }

}
