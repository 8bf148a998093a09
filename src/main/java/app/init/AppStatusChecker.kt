/*
 * Adapts the app's foreground/background helper to the analytics SDK's status-checker interface. A
 * single forwarding callback, built lazily, is added to the helper when a listener registers and
 * removed when that same listener unregisters. The callback reads the current listener field on
 * every event, so replacing the listener needs no re-registration.
 */
package app.init

import android.app.Activity
import app.common.util.AppFrontBackHelper
import app.common.util.AppFrontBackHelper.FrontBackListener
import com.sensorsdata.analytics.android.sdk.privacy.IAppFontBackStatusChecker
import com.sensorsdata.analytics.android.sdk.privacy.IAppFontBackStatusChecker.OnAppStatusListener

class AppStatusChecker : IAppFontBackStatusChecker {

    private var listener: OnAppStatusListener? = null

    private class ForwardingLifecycleCallbacks(
        private val owner: AppStatusChecker,
    ) : FrontBackListener {

        override fun onFront(activity: Activity) {
            owner.listener?.onFront(activity)
        }

        override fun onBack(activity: Activity) {
            owner.listener?.onBack(activity)
        }
    }

    private val lazyCallback = lazy {
        ForwardingLifecycleCallbacks(this)
    }

    fun getCallback(): FrontBackListener =
        lazyCallback.value

    override fun isOnFront(): Boolean {
        return AppFrontBackHelper.isInForeground
    }

    override fun registerAppStatusListener(listener: OnAppStatusListener?) {
        // A null listener is ignored and leaves any existing registration in place.
        listener ?: return
        this.listener = listener
        AppFrontBackHelper.addFrontBackListener(getCallback())
    }

    override fun unregisterAppStatusListener(listener: OnAppStatusListener?) {
        listener ?: return
        // Only the stored listener can detach the callback; any other instance passed here is
        // ignored.
        if (listener == this.listener) {
            AppFrontBackHelper.removeFrontBackListener(getCallback())
            this.listener = null
        }
    }
}
