/*
 * Sets FLAG_SECURE on the host fragment's activity window on enter when the FlagProvider reports
 * enabled, and clears it on exit. The host comes from onChildAttached; before that both calls do
 * nothing.
 */
package app.ui

import android.view.WindowManager
import app.paging.BaseFragment
import service.ServiceLocator

/**
 * 截屏保护上下文，按配置为宿主页面的窗口设置或清除 FLAG_SECURE。
 */
class ScreenshotProtectionContext : StateListener {

    /**
     * Resolved on first use, in onEnter.
     */
    private val protectionService: FlagProvider by lazy {
        ServiceLocator.get(FlagProvider::class.java)
    }

    private var hostFragment: BaseFragment? = null

    override fun onEnter() {
        if (!protectionService.isEnabled) {
            return
        }
        hostFragment?.activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onExit() {
        hostFragment?.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onChildAttached(f: BaseFragment) {
        hostFragment = f
    }
}
