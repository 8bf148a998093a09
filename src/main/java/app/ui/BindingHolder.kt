/*
 * Keeps the view binding passed to observeState only until the given view lifecycle is destroyed.
 * isAlive and postAction check that binding, so actions posted after destruction are dropped
 * without running.
 */
package app.ui

import androidx.viewbinding.ViewBinding
import androidx.lifecycle.LifecycleOwner
import app.common.util.runOnceOnDestroy

class BindingHolder : ScreenHost {

    override var binding: ViewBinding? = null
        private set

    override fun isAlive(): Boolean {
        return binding != null
    }

    override fun ViewBinder.observeState(binding: ViewBinding, viewLifecycleOwner: LifecycleOwner) {
        this@BindingHolder.binding = binding
        // Drop the binding once the view lifecycle is destroyed
        viewLifecycleOwner.runOnceOnDestroy {
            // Clearing the binding makes isAlive false, so any later postAction call is skipped.
            this@BindingHolder.binding = null
        }
    }

    override fun postAction(action: () -> Unit) {
        if (isAlive()) {
            action()
        }
    }
}
