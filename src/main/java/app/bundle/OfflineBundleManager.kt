package app.bundle

/**
 * Keeps the offline web bundles up to date. Found through the ServiceLocator; OfflineBundleInitTask
 * asks for a refresh once privacy consent and the device id are both there.
 */
interface OfflineBundleManager {
    fun refresh()
}
