/*
 * Parcelable options for opening a web page; pageImmersive, navbarBgColor and navbarTintColor have
 * no defaults, so callers must pass them.
 */
package web.page

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebPageParam(
    val pageImmersive: Int,
    val title: String = "",
    val url: String? = null,
    val entryPath: String? = null,
    val bundleName: String? = null,
    val navbarBgColor: Int,
    val navbarTintColor: Int,
    val statusBarTextType: String = "dark",
    val showBack: Boolean = false,
    val showHome: Boolean = false,
    val bizParams: Map<String, String> = emptyMap()
) : Parcelable
