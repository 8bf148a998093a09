/*
 * Registers a BundleProvider that finds no bundles: both lookups return null, and observeBundles
 * never calls its observer.
 */
package app.bundle

import service.ServiceBinding

@ServiceBinding(BundleProvider::class)
class NoopBundleProvider : BundleProvider {
    override fun observeBundles(observer: ((List<BundleInfo>) -> Unit)?) {
    }

    override fun findBundleInfo(bundleName: String): BundleInfo? = null

    override fun findSource(bundleName: String): BundleSource? = null
}
