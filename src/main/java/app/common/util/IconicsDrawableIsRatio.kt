package app.common.util

/**
 * Refreshes icon drawables after a configuration change. The app holds no cached, theme-dependent
 * icon drawables in this build, so there is nothing to refresh yet.
 */
object IconicsDrawableIsRatio {
    fun refresh() {}
}
