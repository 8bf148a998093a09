/*
 * Declares a web bridge host's mutable container state and bridge manager, with extra params and
 * headers defaulting to empty.
 */
package app.webbridge

import app.bridge.AppBundle
import app.paging.BaseFragment
import webview.bridge.BridgeManager
import webview.core.WebContainer

/**
 * Web 桥接宿主接口
 */
interface WebBridgeHost {
    // No-op by default
    fun BaseFragment.bindWebContainer(webContainer: WebContainer) {
    }

    // No-op by default
    fun BaseFragment.bindBridgeManager(bridgeManager: BridgeManager) {
    }

    var containerState: AppBundle?

    val extraParams: Map<String, String> get() = emptyMap()

    val bridgeManager: BridgeManager?

    fun getExtraHeaders(): Map<String, String> = emptyMap()

    /**
     * Key under which the activityTag extensions store the tag in Bundles and Intents.
     */
    companion object tagKeys {
        const val activityTagKey = "activityTag"
    }
}
