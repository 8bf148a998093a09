package kama.repository

import app.bridge.AppHost
import identity.Utils
import offline.BundleRecord
import offline.OfflineBundleMeta
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Told which of the asked bundles are ready on the device. */
fun interface PreloadCallback {
    fun onPreloaded(bundleNames: List<String>)
}

/**
 * The offline bundles on this device: each a folder under files/kama/bundles holding the bundle's
 * files and its meta.json (OfflineBundleMeta: bundle_name, bundle_version), as a download leaves
 * it. Bundles that pages run from are marked in use.
 */
object BundleRepository {
    private const val META_FILE = "meta.json"

    private val records = ConcurrentHashMap<String, BundleRecord>()

    private val inUse = ConcurrentHashMap.newKeySet<String>()

    /** Reads the bundles on disk; true once read. */
    fun initialize(): Boolean {
        val found = File(AppHost.application().filesDir, "kama/bundles").listFiles().orEmpty().mapNotNull { readRecord(it) }
        records.clear()
        found.forEach { records[it.name!!] = it }
        return true
    }

    private fun readRecord(dir: File): BundleRecord? = runCatching {
        val meta = Utils.gson().fromJson(File(dir, META_FILE).readText(), OfflineBundleMeta::class.java)
        BundleRecord(meta.getRawBundleName() ?: return null, meta.getRawBundleVersion(), dir.path)
    }.getOrNull()

    fun getBundle(name: String): BundleRecord? = records[name]

    fun markInUse(name: String) {
        inUse += name
    }

    fun bundles(): Map<String, BundleRecord> = records

    /** Nothing is fetched here (no bundle server): the callback gets those of [bundleNames] already on disk. */
    fun preload(bundleNames: LinkedHashSet<String>, callback: PreloadCallback?) {
        callback?.onPreloaded(bundleNames.filter { records.containsKey(it) })
    }
}
