/*
 * Mirrors page visibility into the view model's visibleState. registerObservers takes the
 * fragment's view model, sets an initial value from activity visibility on create and registers
 * with ViewStateMonitor, unregistering on destroy; onShow and onHide then set true and false.
 */
package app.ui

import app.common.util.onCreate
import app.common.util.onDestroy
import app.common.util.isActivityVisible
import app.paging.BaseFragment
import app.paging.BaseViewModel

class ViewStateContext : LifecycleObserver {

    /**
     * Must be assigned by registerObservers before onShow or onHide run, otherwise the lateinit
     * access throws.
     */
    lateinit var viewModel: BaseViewModel

    override fun onHide() {
        super.onHide()
        viewModel.visibleState.value = false
    }

    override fun onShow() {
        super.onShow()
        viewModel.visibleState.value = true
    }

    override fun BaseFragment.registerObservers() {
        this@ViewStateContext.viewModel = this.viewModel
        onCreate {
            this.viewModel.visibleState.value = isActivityVisible(requireActivity())
            ViewStateMonitor.register(this@ViewStateContext)
        }
        onDestroy {
            ViewStateMonitor.unregister(this@ViewStateContext)
        }
    }
}
