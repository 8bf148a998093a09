/*
 * Gson fills the bundle name and version from "bundle_name" and "bundle_version"; either stays
 * null when absent.
 */
package offline

import com.google.gson.annotations.SerializedName

data class OfflineBundleMeta(
    @SerializedName("bundle_name")
    private val bundleName: String? = null,
    @SerializedName("bundle_version")
    private val bundleVersion: Int? = null
) {
    fun getRawBundleName(): String? = bundleName

    fun getRawBundleVersion(): Int? = bundleVersion
}
