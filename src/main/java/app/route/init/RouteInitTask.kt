/*
 * Registered as an app lifecycle hook, it runs route setup only after a chain of privacy callbacks
 * completes. The chain goes: privacy granted, then device ID ready (which supplies the Google
 * flag), then user agent generated, then runActiveTasks. Each step is registered only inside the
 * previous callback, so this order is kept.
 */
package app.route.init

import android.app.Application
import app.analytics.Event
import app.privacy.PrivacyController
import debug.DebugConfig
import app.lifecycle.AppLifecycleHook
import service.ServiceBinding
import service.ServiceLocator

@ServiceBinding(AppLifecycleHook::class)
class RouteInitTask :  AppLifecycleHook{
    companion object{
        fun scheduleInit(application: Application) {
            PrivacyController.doOnDeviceIdReady {
                    _, inGoogleAllow->
                onDidInit(application, inGoogleAllow)
            }
        }

        fun onDidInit(application: Application, inGoogleAllow: Boolean) {
            PrivacyController.doOnUserAgentGenerated {
                runActiveTasks(inGoogleAllow, application)
            }
        }

        fun runActiveTasks(inGoogleAllow: Boolean, application: Application) {
            // The app_active event and the relink run only with the Google flag or debug mode on.
            if (inGoogleAllow || ServiceLocator.get(DebugConfig::class.java).isDebugEnabled()) {
                Event("app_active").trackWithoutPage()
                RelinkUtil.reLink()
            }
            // Route initialization happens either way and is skipped without error if no
            // RouteInitializer is bound.
            ServiceLocator.getOrNull(RouteInitializer::class.java)?.init(application)
        }
    }
    override fun onCreate(application: Application) {
        PrivacyController.doOnPrivacyGranted( )
        {
            scheduleInit(application)
        }
    }
}
