package app.ui

import android.app.Activity
import app.common.util.AppFrontBackHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells registered observers when the app comes to the front (onShow) or goes to the back
 * (onHide).
 */
object ViewStateMonitor {
    private val observers = CopyOnWriteArrayList<LifecycleObserver>()

    private val frontBackListener = object : AppFrontBackHelper.FrontBackListener {
        override fun onFront(activity: Activity) {
            observers.forEach { it.onShow() }
        }

        override fun onBack(activity: Activity) {
            observers.forEach { it.onHide() }
        }
    }

    init {
        AppFrontBackHelper.addFrontBackListener(frontBackListener)
    }

    fun register(observer: LifecycleObserver) {
        observers.addIfAbsent(observer)
    }

    fun unregister(observer: LifecycleObserver) {
        observers.remove(observer)
    }
}
