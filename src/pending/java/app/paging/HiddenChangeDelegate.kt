package app.paging

import app.common.util.runOnceOnDestroy
import java.util.concurrent.CopyOnWriteArrayList

class HiddenChangeDelegate : HiddenChangeListener {
    /**
     * Copy-on-write lets a listener remove itself during dispatch without a
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<EmptyMessage>()

    override fun BaseFragment.attachTo() {
        // Drops all listeners on destroy so none stay held past the fragment.
        runOnceOnDestroy {
            listeners.clear()
        }
    }

    override fun addListener(listener: EmptyMessage) {
        listeners.add(listener)
    }

    override fun removeListener(listener: EmptyMessage) {
        listeners.remove(listener)
    }

    override fun dispatchHiddenChanged(hidden: Boolean) {
        listeners.forEach { listener -> listener.onHiddenChanged(hidden) }
    }
}
