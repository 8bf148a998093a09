package app.ui

import O4.b_2
import androidx.lifecycle.LifecycleOwner
import app.common.util.runOnceOnDestroy

class BindingHolder : ScreenHost {

    private var binding: b_2? = null

    override fun isAttached(): Boolean {
        return binding != null
    }

    override fun BindingOwner.observeState(binding: b_2, viewLifecycleOwner: LifecycleOwner) {
        this@BindingHolder.binding = binding
        // Drop the binding once the view lifecycle is destroyed
        viewLifecycleOwner.runOnceOnDestroy {
            this@BindingHolder.binding = null
        }
    }

    /**
     * Runs the action only while a binding is held, between observeState and view destruction.
     * Otherwise it is dropped, not queued.
     */
    override fun postAction(action: () -> Unit) {
        if (isAttached()) {
            action()
        }
    }

    override fun getBinding(): b_2? {
        return binding
    }
}
