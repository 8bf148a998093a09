package app.common.util

/**
 * Whether start-up work that may run late (the system fixes of CommonFixInitTask) runs in the
 * background instead of blocking Application.onCreate. Nothing in the app switches it on, so that
 * work runs on the main thread, before any WebView or activity is created.
 */
object AsyncInitConfig {
    private const val ASYNC_ENABLED = false

    fun isAsyncEnabled(): Boolean = ASYNC_ENABLED
}
