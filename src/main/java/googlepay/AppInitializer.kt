/*
 * Registered as an app lifecycle hook, so GooglePayClient is initialized with the Application at
 * startup.
 */
package googlepay

import android.app.Application

import app.lifecycle.AppLifecycleHook

import service.ServiceBinding

/**
 * Google Play 启动项
 */
@ServiceBinding(AppLifecycleHook::class)
class AppInitializer : AppLifecycleHook {

    override fun initialize(application: Application) {
        GooglePayClient.init(application)
    }
}
