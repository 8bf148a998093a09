/*
 * Keeps observers in a list and passes each visibility change to all of them; registerListeners
 * hands runOnceOnDestroy a step that clears the list.
 */
package app.paging

import app.common.util.runOnceOnDestroy
import java.util.concurrent.CopyOnWriteArrayList

class HiddenChangeDelegate : FragmentLifecycle {
    /**
     * Copy-on-write lets an observer add or remove itself during a broadcast without breaking the
     * loop.
     */
    private val listeners = CopyOnWriteArrayList<EmptyMessage>()

    override fun BaseFragment.registerListeners() {
        runOnceOnDestroy {
            listeners.clear()
        }
    }

    override fun addObserver(listener: EmptyMessage) {
        listeners.add(listener)
    }

    override fun removeObserver(listener: EmptyMessage) {
        listeners.remove(listener)
    }

    override fun onVisibleChanged(visible: Boolean) {
        listeners.forEach { listener -> listener.onHiddenChanged(visible) }
    }
}
