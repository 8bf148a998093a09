/*
 * At main-thread startup, runs the privacy controller's setup calls in a fixed order and
 * subscribes the controller to foreground/background changes.
 */
package app.init

import android.app.Application
import app.common.util.AppFrontBackHelper
import app.lifecycle.AppLifecycleHook
import app.privacy.PrivacyController

class ConfigInitTask : AppLifecycleHook {
    override val isMainThread: Boolean
        get() = true

    override fun onApplicationCreateMainThread(application: Application) {
        PrivacyController.checkNewDeviceOnResume()
        PrivacyController.grantPermission()
        PrivacyController.onOaidGenerated("")
        AppFrontBackHelper.addFrontBackListener(PrivacyController)
    }
}
