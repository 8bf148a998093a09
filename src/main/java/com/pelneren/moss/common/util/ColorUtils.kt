package com.pelneren.moss.common.util

import kotlinx.coroutines.launch

import android.net.ConnectivityManager
import android.widget.Toast
import android.graphics.drawable.Drawable
import androidx.annotation.AnyRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.AppContext
import app.analytics.Event
import app.tracking.TrackingEvent
import app.common.util.MainHandler
import build.BuildVariant
import log.Logger
import java.util.Locale

/** The app's helpers over the application context: resources (colours, strings, sizes ...), toasts, network state. */
object ColorUtils {
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.context, id)

    /** The colour in the fragment's context (its theme), or the application's once detached. */
    fun getColor(fragment: Fragment, @ColorRes id: Int): Int =
        ContextCompat.getColor(fragment.context ?: AppContext.context, id)

    /** The colour resolved against the application's theme. */
    fun resolveColor(@ColorRes id: Int): Int =
        AppContext.context.resources.getColor(id, AppContext.context.theme)

    /** The colour resolved against the fragment's theme, or the application's once detached. */
    fun resolveColor(fragment: Fragment, @ColorRes id: Int): Int =
        (fragment.context ?: AppContext.context).let { it.resources.getColor(id, it.theme) }

    @JvmStatic
    fun getString(@StringRes id: Int): String = AppContext.context.getString(id)

    /** Whether the app shows its night (dark) theme. */
    fun isDarkMode(): Boolean = (AppContext.context.resources.configuration.uiMode and
        android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES

    /** The string with its format arguments filled in. */
    fun getString(@StringRes id: Int, vararg args: Any?): String = AppContext.context.getString(id, *args)

    /** The kind of network the device is on: "wifi", "mobile", another transport's name, or "none". */
    fun collectDeviceInfo(context: android.content.Context): String {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return "none"
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.takeIf { it.isConnected }?.typeName?.lowercase(Locale.ROOT) ?: "none"
    }

    /** Whether the device has a connected network. */
    fun isNetworkAvailable(): Boolean {
        val manager = AppContext.context.getSystemService(ConnectivityManager::class.java) ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Shows a short toast, from any thread. */
    /** The full-screen picture preview's background colour. */
    fun resolveColor(context: android.content.Context): Int = ContextCompat.getColor(context, Anims.ColorRes.previewBackground)

    fun statusBarHeight(context: android.content.Context): Int = getStatusBarHeight(context)

    fun screenWidth(context: android.content.Context): Int = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: android.content.Context): Int = com.pelneren.moss.common.util.screenHeight(context)

    fun showToast(@StringRes id: Int) {
        MainHandler.runOnMain { Toast.makeText(AppContext.context, id, Toast.LENGTH_SHORT).show() }
    }

    /** Shows a short toast with [text], from any thread. */
    fun showToast(text: CharSequence) {
        MainHandler.runOnMain { Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show() }
    }

    /** Records why the session was ended from the server's side ([BuildVariant.channel]). */
    fun setChannel(channel: BuildVariant.Channel) {
        Logger.info("ColorUtils") { "channel:$channel" }
        BuildVariant.channel = channel
    }

    /** The screen width in px. */
    fun getScreenWidth(context: android.content.Context): Int = context.resources.displayMetrics.widthPixels

    /** The pages' background colour. */
    fun getPageBackgroundColor(context: android.content.Context): Int =
        ContextCompat.getColor(context, R.color.page_background)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(AppContext.context, id)

    /** The resource's value as text (a string resource's text; other values as written). */
    fun resolveText(@AnyRes id: Int): CharSequence = AppContext.context.resources.getText(id)

    /** Runs [block] on the main thread: at once when already there, otherwise posted. */
    fun runOnMainThread(block: () -> Unit) = MainHandler.runOnMain(block)

    /** Runs [block] on a background thread. */
    fun runInBackground(block: () -> Unit) {
        kotlinx.coroutines.CoroutineScope(coroutine.AppDispatchers.background()).launch { block() }
    }

    /** Runs [block], logging instead of throwing when it fails. */
    fun runSafely(block: () -> Unit) {
        com.pelneren.moss.common.util.runSafely(block)
    }

    /** Sends [type] as an analytics event of its own (named after it, e.g. "favorite_on"), without a page. */
    fun reportEvent(type: TrackingEvent.Type) {
        Event(type.name.lowercase(Locale.US)).trackWithoutPage()
    }
}

fun getString(@StringRes id: Int): String = ColorUtils.getString(id)

fun getStringById(@StringRes id: Int): String = ColorUtils.getString(id)

fun showToast(@StringRes id: Int) = ColorUtils.showToast(id)

fun showToast(text: CharSequence) = ColorUtils.showToast(text)

/** This colour resource as a colour. */
fun @receiver:ColorRes Int.color(): Int = ColorUtils.getColor(this)

fun getDensity(context: android.content.Context): Float = context.resources.displayMetrics.density

fun getDrawable(@DrawableRes id: Int): Drawable? = ColorUtils.getDrawable(id)
