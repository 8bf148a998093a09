package app.bundle

/** The web bundles the app has, for pages that ask which are there. */
interface BundleProvider {
    fun observeBundles(observer: ((List<BundleInfo>) -> Unit)?)

    fun findBundleInfo(bundleName: String): BundleInfo?

    fun findSource(bundleName: String): BundleSource?
}
