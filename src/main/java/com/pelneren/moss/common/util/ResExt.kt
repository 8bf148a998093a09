package com.pelneren.moss.common.util

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** The string [id], formatted with [args]. */
fun getResString(@StringRes id: Int, vararg args: Any?): String = ColorUtils.getString(id, *args)

fun getResColor(@ColorRes id: Int): Int = ColorUtils.getColor(id)

/** Whether [value] is there and not empty. */
fun hasContent(value: Any?): Boolean = value != null && value.toString().isNotEmpty()

/** Closes the page the fragment is on. */
fun Fragment.finishPage() = FragmentUtils.finish(this)
