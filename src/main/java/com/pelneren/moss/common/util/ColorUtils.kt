package com.pelneren.moss.common.util

import android.graphics.drawable.Drawable
import androidx.annotation.AnyRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.AppContext

/** The app's resource helpers (colours, strings, sizes ...) over the application context. */
object ColorUtils {
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.context, id)

    @JvmStatic
    fun getString(@StringRes id: Int): String = AppContext.context.getString(id)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(AppContext.context, id)

    /** The resource's value as text (a string resource's text; other values as written). */
    fun resolveText(@AnyRes id: Int): CharSequence = AppContext.context.resources.getText(id)
}

fun getString(@StringRes id: Int): String = ColorUtils.getString(id)
