package com.pelneren.moss.common.util

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.AppContext

/** The app's resource helpers (colours, strings, sizes ...) over the application context. */
object ColorUtils {
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.context, id)

    @JvmStatic
    fun getString(@StringRes id: Int): String = AppContext.context.getString(id)
}

fun getString(@StringRes id: Int): String = ColorUtils.getString(id)
