/*
 * Derives country and language codes from the device's first default locale, and checks package
 * installation by asking the package manager, treating any exception as not installed.
 */
package app.common.util

import android.content.Context
import android.os.LocaleList
import java.util.Locale

fun getAppLocale(): Locale? {
    val locales = LocaleList.getDefault()
    return if (locales.isEmpty) Locale.getDefault() else locales[0]
}

fun getCountryCode(): String? {
    return try {
        // A blank country comes back as null, not empty.
        getAppLocale()?.country?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }
}

fun Context.isPackageInstalled(packageName: String): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }
}

fun getLanguageCode(): String {
    return getAppLocale()?.language.orEmpty()
}
