package offline

import kama.config.ConfigProvider
import java.io.File

/** The bundles built into the app (assets/bundles_config.json). */
data class BundleConfig(val bundles: List<BundleRecord>? = null)

/** One web bundle: its name, version and folder (under assets, or on disk for an offline bundle). */
data class BundleRecord(val name: String? = null, val version: Int? = null, val path: String? = null)

object BundleValidator {
    /** Whether the offline bundle's folder is there to run pages from. */
    fun hasRuntimeDir(record: BundleRecord): Boolean = record.path?.let { File(it).isDirectory } ?: false
}

/** How the offline-bundle module is set up: where it reads its bundle settings. */
class InitConfig {
    var service: ConfigProvider? = null
}
