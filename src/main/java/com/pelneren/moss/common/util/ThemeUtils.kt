/*
 * Resolves system-bar attributes of a theme through TypedValue, following references to their
 * final values; the two light-bar checks share one boolean reader.
 */
package com.pelneren.moss.common.util

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue

/** Reads the system-bar attributes of a theme. */
object ThemeUtils {
    fun isLightStatusBar(theme: Resources.Theme): Boolean = boolean(theme, android.R.attr.windowLightStatusBar)

    fun isLightNavigationBar(theme: Resources.Theme): Boolean = boolean(theme, android.R.attr.windowLightNavigationBar)

    fun getStatusBarColor(theme: Resources.Theme): Int {
        val value = TypedValue()
        // An unresolved colour attribute gives opaque black.
        return if (theme.resolveAttribute(android.R.attr.statusBarColor, value, true)) value.data else Color.BLACK
    }

    private fun boolean(theme: Resources.Theme, attr: Int): Boolean {
        val value = TypedValue()
        // An unresolved attribute reads as false, and so does resolved data of 0.
        return theme.resolveAttribute(attr, value, true) && value.data != 0
    }
}
