/*
 * Immutable description of one bundle: type, name, version and MD5 string.
 */
package app.bundle

data class BundleInfo(
    val bundleType: Int,
    val bundleName: String,
    val bundleVersion: Int,
    val bundleMd5: String
)
