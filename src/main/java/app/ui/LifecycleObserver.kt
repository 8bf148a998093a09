package app.ui

import app.paging.BaseFragment

interface LifecycleObserver {
    /**
     * onShow and onHide default to doing nothing; registerObservers has no default.
     */
    fun onShow() {}

    fun onHide() {}

    fun BaseFragment.registerObservers()
}
