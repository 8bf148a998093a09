package com.pelneren.moss.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

/** Id of the display that shows the activity; null when the activity has no display yet. */
@Suppress("DEPRECATION")
fun displayIdOf(activity: Activity): Int? =
    runCatching { activity.windowManager.defaultDisplay?.displayId }.getOrNull()

@SuppressLint("DiscouragedApi", "InternalInsetResource")
private fun systemDimen(context: Context, name: String): Int {
    val id = context.resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

fun getNavigationBarHeight(context: Context): Int = systemDimen(context, "navigation_bar_height")

fun getStatusBarHeight(context: Context): Int = systemDimen(context, "status_bar_height")

/** Height of the whole screen, in pixels. */
fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

/** Height an app window gets: the screen less the status bar. */
fun windowHeight(context: Context): Int = screenHeight(context) - getStatusBarHeight(context)
