/*
 * Tracks app launch, leave duration, and day-1, day-3 and day-7 retention events. At main-thread
 * startup it hooks the foreground/background helper into the application and adds a listener that
 * times each foreground session. On every activity resume it waits for the device ID and then
 * checks retention. Each retention event is sent at most once, guarded by flags kept in InitRepo.
 */
package app.init

import android.app.Activity
import android.app.Application
import app.analytics.Event
import app.common.util.AppFrontBackHelper
import app.common.util.AppFrontBackHelper.FrontBackListener
import app.common.util.BootUtil
import app.common.util.RetentionUtil
import app.common.util.addActivityResumedListener
import app.lifecycle.AppLifecycleHook
import app.privacy.PrivacyController
import app.scaffold.InitRepo
import log.Logger

class RetentionInitTask : AppLifecycleHook {

    override val isMainThread: Boolean
        get() = true

    override fun onApplicationCreateMainThread(application: Application) {
        AppFrontBackHelper.registerCallbacks(application)
        AppFrontBackHelper.addFrontBackListener(AppLifecycleListener())
        addActivityResumedListener {
            handleActivityStart(it)
        }
    }

    private fun handleActivityStart(activity: Activity): Boolean {
        PrivacyController.doOnDeviceIdReady { _, _ ->
            checkRetention()
        }
        // Always returns true; the retention check runs later, inside the device-ID callback.
        return true
    }

    fun checkRetention() {
        val firstCrtTimeStamp = BootUtil.firstLaunchTimeStamp
        // Only day counts 1, 3 and 7 produce an event. A count of 2 or 8 matches no branch and
        // sends nothing.
        when (RetentionUtil.daysSince(firstCrtTimeStamp, System.currentTimeMillis())) {
            1 -> {
                if (!InitRepo.hasSendRetention1Event) {
                    Event("user_retention_1").trackWithoutPage()
                    InitRepo.hasSendRetention1Event = true
                }
            }

            3 -> {
                if (!InitRepo.hasSendRetention3Event) {
                    Event("user_retention_3").trackWithoutPage()
                    InitRepo.hasSendRetention3Event = true
                }
            }

            7 -> {
                if (!InitRepo.hasSendRetention7Event) {
                    Event("user_retention_7").trackWithoutPage()
                    InitRepo.hasSendRetention7Event = true
                }
            }
        }
    }

    class AppLifecycleListener : FrontBackListener {
        /**
         * It is set at construction, so an onBack before any onFront still reports a duration. A
         * value of -1 means no session is open.
         */
        var startTime = System.currentTimeMillis()

        private fun startTimeString() = "app_launch startTime:$startTime"

        override fun onFront(activity: Activity) {
            startTime = System.currentTimeMillis()
            Event("app_launch").trackWithoutPage()
            Logger.i("AppFrontStatusInitTask") { startTimeString() }
        }

        override fun onBack(activity: Activity) {
            if (startTime != -1L) {
                // The duration is now minus the session start, so a front at 1000 ms and a back at
                // 61000 ms gives 60000.
                val leaveTime = System.currentTimeMillis() - startTime
                // Resetting to -1 means a repeated onBack without an onFront in between sends no
                // second app_leave.
                startTime = -1L
                Event("app_leave").putLong("duration", leaveTime).trackWithoutPage()
            }
        }
    }
}
