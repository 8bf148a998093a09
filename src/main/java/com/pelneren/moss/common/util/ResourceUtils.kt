package com.pelneren.moss.common.util

import androidx.annotation.StringRes

/** String resources for code that holds no context. */
object ResourceUtils {
    @JvmStatic
    fun getString(@StringRes id: Int): String = ColorUtils.getString(id)
}
