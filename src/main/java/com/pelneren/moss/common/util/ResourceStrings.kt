package com.pelneren.moss.common.util

/** The text of this string resource, in the application's context. */
fun Int.resourceString(): String = ColorUtils.getString(this)
