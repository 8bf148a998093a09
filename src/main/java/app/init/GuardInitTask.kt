/*
 * Registers a signature-check callback when the application is created, then reports the check's
 * verdict to the log and to analytics. The lifecycle hook passes a GuardCallback to SignManager.
 * The callback supplies the context, a coroutine scope, the expected certificate fingerprint and a
 * list of class names from app settings, and it receives the outcome in onGuardResult. Reporting
 * waits until privacy consent is granted.
 */
package app.init

import app.coroutine.ScopeFactory
import android.app.Application
import android.content.Context
import android.os.Process
import app.R
import app.analytics.Event
import app.common.util.AppFrontBackHelper
import app.common.util.MainHandler
import app.common.util.addActivityResumedListener
import app.privacy.PrivacyController
import app.relink2.RelinkHandler
import com.pelneren.moss.common.util.fragmentManagerOrNull
import com.pelneren.moss.common.util.getString
import com.pelneren.moss.common.util.ScreenUtils
import kotlinx.coroutines.CoroutineScope
import log.Logger
import app.lifecycle.AppLifecycleHook
import service.ServiceLocator
import app.sign.SignManager
import te.SecurityConfig
import app.AppContext
import ui.dialog.ConfirmDialogFragment
import app.settings.AppSettingService

class GuardInitTask : AppLifecycleHook {
    override fun onApplicationCreateMainThread(application: Application) {
        SignManager.registerGuardCallback(GuardCallback(application))
    }

    /**
     * Supplies the SecurityConfig values; each instance creates its own coroutine scope when it is
     * constructed.
     */
    class GuardCallback(application: Application) : SecurityConfig {
        override val context: Context = application
        override val scope: CoroutineScope = ScopeFactory.createScope()

        /**
         * The signing-certificate digest the guard expects, written as colon-separated hex bytes.
         */
        override val expectedSignature: String =
            "79:25:E4:4E:D9:B8:AE:EC:12:D0:39:83:CA:A9:F3:35:FC:A0:AC:84"

        /**
         * A custom getter, so the list is read from the settings service on each access instead of
         * being captured at construction.
         */
        override val sensitiveClassNames: List<String>
            get() = ServiceLocator.get(AppSettingService::class.java).setting.checkClzList

        /**
         * Deferred until privacy consent, so neither the log line nor the tech_sign_info event is
         * produced before then. The event carries the current SHA-1 and the risk flag.
         */
        override fun onGuardResult(isRisk: Boolean) {
            PrivacyController.doOnPrivacyGranted {
                Logger.log("Guard") {
                    "guard result:$isRisk sha1:${SignManager.getSha1()}"
                }
                Event(
                    "tech_sign_info",
                    mapOf(
                        "content" to SignManager.getSha1(),
                        "check_result" to isRisk
                    )
                ).trackWithoutPage()
            }
        }

    }

    private fun showUpdateDialog() {
        val activity = AppFrontBackHelper.currentActivity
        if (activity != null) {
            ConfirmDialogFragment.show(
                activity.fragmentManagerOrNull() ?: return,
                "Download latest app", "", ConfirmDialogFragment.confirmOnly(
                    getString(R.string.update_confirm)
                ), cancelableOutside = false, onClick = {
                    ServiceLocator.get(RelinkHandler::class.java).open(activity, "https://app.example/")
                    MainHandler.handler.postDelayed({
                        ScreenUtils.runOnMainThread {
                            activity.finishAffinity()
                            Process.killProcess(Process.myPid())
                        }
                    }, 500)
                })
        } else {
            addActivityResumedListener {
                if (it::class.java.name != AppContext.mainActivityName()) {
                    showUpdateDialog()
                    return@addActivityResumedListener true
                }
                false
            }
        }
    }
}
