package preload

import webview.core.WebContainer

/**
 * Web containers built ahead of the page that uses them, one per tag: [preload] builds one unless
 * the tag holds one already, [obtain] hands it over (and forgets it), or null when none waits.
 */
object PreloaderManager {
    private val containers = mutableMapOf<String, WebContainer>()

    fun preload(tag: String, factory: () -> WebContainer) {
        if (!containers.containsKey(tag)) containers[tag] = factory()
    }

    fun obtain(tag: String): WebContainer? = containers.remove(tag)
}
