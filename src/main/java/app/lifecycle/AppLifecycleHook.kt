package app.lifecycle

import android.app.Application

/**
 * A start-up hook. The Application runs every enabled hook in its fixed order: first
 * [onApplicationCreateMainThread] on the main thread, then [start], [onCreate] and [initialize] on the
 * main thread or in the background as [runsOnMainThread] asks, then [onApplicationCreateAsync] in the
 * background.
 * [onForeground] and [onBackground] follow the app's foreground state.
 */
interface AppLifecycleHook {
    val isMainThread: Boolean
        get() = false

    fun runsOnMainThread(): Boolean = isMainThread

    fun isEnabled(): Boolean = true

    fun onApplicationCreateMainThread(application: Application) {}

    fun start(application: Application) {}

    fun onCreate(application: Application) {}

    fun initialize(application: Application) {}

    fun onApplicationCreateAsync(application: Application) {}

    fun onForeground(application: Application) {}

    fun onBackground(application: Application) {}
}
