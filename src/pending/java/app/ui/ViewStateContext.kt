package app.ui

import app.common.ext.onCreate
import app.common.ext.onDestroy
import app.common.util.isActivityVisible
import app.paging.BaseFragment
import app.paging.BaseViewModel

class ViewStateContext : ViewStateObserver {

    lateinit var viewModel: BaseViewModel

    override fun onHide() {
        super.onHide()
        viewModel.visibleState.r(false)
    }

    override fun onShow() {
        super.onShow()
        viewModel.visibleState.r(true)
    }

    override fun BaseFragment.bindViewState() {
        this@ViewStateContext.viewModel = this.viewModel
        // Visibility is first taken from the activity when the fragment is created. Registering
        // with the monitor then lets onShow/onHide update it until destroy.
        onCreate {
            this.viewModel.visibleState.r(isActivityVisible(requireActivity()))
            ViewStateMonitor.register(this@ViewStateContext)
        }
        onDestroy {
            ViewStateMonitor.unregister(this@ViewStateContext)
        }
    }
}
