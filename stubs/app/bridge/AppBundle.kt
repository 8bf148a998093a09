/*
 * Stand-in for the app-bundle description of the in-house mini-program (Kama/mmp) bridge SDK, which
 * cannot be had here: the name and version of an offline web bundle a page is served from.
 */
package app.bridge

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppBundle(val bundleName: String, val bundleVersion: Long) : Parcelable
