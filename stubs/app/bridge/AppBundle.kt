/*
 * Stand-in for the app-bundle description of the in-house mini-program (Kama/mmp) bridge SDK, which
 * cannot be had here: an offline web bundle a page is served from, where it lies ([mode]: the app's
 * assets or a downloaded offline bundle) and its folder ([path]).
 */
package app.bridge

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppBundle(val mode: ResourceMode, val name: String, val version: Int, val path: String) : Parcelable {
    val bundleName: String get() = name

    val bundleVersion: Int get() = version
}
