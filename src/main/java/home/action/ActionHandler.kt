/*
 * Callbacks for home actions whose default implementations do nothing and report not consumed.
 */
package home.action

import android.content.Context

interface ActionHandler {

    /**
     * 处理 [HomeAction]
     */
    fun handleAction(activity: Context?, action: HomeAction) = Unit

    /**
     * 是否已经消费
     */
    fun isConsumed(): Boolean = false

    fun onShown(activity: Context) = Unit
}
