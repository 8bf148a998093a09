/*
 * Gives a bundle's base path, its BundleInfo and file streams; openFile yields null unless
 * overridden.
 */
package app.bundle

import java.io.InputStream

interface BundleSource {
    fun openFile(path: String): InputStream? = null
    fun getBasePath(): String
    fun getBundleInfo(): BundleInfo
}
