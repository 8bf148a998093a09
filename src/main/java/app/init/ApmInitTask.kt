/*
 * Reads the APM config from AppSettingService and sets up Analytics with an ApmClientConfig. That
 * config copies the report interval, batch size, retry, timeout and record limits from the
 * settings. It derives the report and sandbox flags from AppContext's state and gets a fresh
 * executor. Analytics log lines are routed into Logger, and every analytics event is forwarded to
 * the app's own Event tracking.
 */
package app.init

import android.app.Application
import android.content.Context
import android.util.Log
import apm.Analytics
import appconfig.ApmConfig
import app.AppContext
import java.util.concurrent.ExecutorService
import app.lifecycle.AppLifecycleHook
import log.Logger
import service.ServiceLocator
import app.settings.AppSettingService
import threading.Dispatchers
import app.analytics.Event

class ApmInitTask : AppLifecycleHook {

    override fun start(application: Application) {
        // The settings are read once, when start runs, so later changes to the APM config do not
        // reach this Analytics setup.
        val settingService = ServiceLocator.get<AppSettingService>(AppSettingService::class.java)
        val apmConfig = settingService.setting.apmConfig
        Analytics.setup(ApmClientConfig(application, apmConfig))
    }

    class ApmClientConfig(
        app: Application,
        cfg: ApmConfig
    ) : Analytics.Config {
        override val context: Context = app
        /**
         * Outside the sandbox, reporting is always on whatever the config says; inside it, the
         * config decides. For example, with sandbox true and isReportEnabled false, the result is
         * false.
         */
        override val enableReport: Boolean = cfg.isReportEnabled || !AppContext.state.isSandbox
        override val sandbox: Boolean = AppContext.state.isSandbox
        override val reportIntervalSec: Int = cfg.reportIntervalSec
        override val batchSize: Int = cfg.batchSize
        override val maxRetry: Int = cfg.maxRetry
        override val timeoutSec: Int = cfg.timeoutSec
        override val maxRecords: Int = cfg.maxRecords
        /**
         * A new dispatcher is created for each config and exposed to Analytics as an
         * ExecutorService.
         */
        override val executor: ExecutorService = Dispatchers.create().asExecutor()
        /**
         * Only the four Android levels below are forwarded; other levels fall through the when and
         * are dropped.
         */
        override fun log(level: Int, tag: String, msg: String) {
            when (level) {
                Log.DEBUG -> {
                    Logger.debug(tag) {
                        "$msg"
                    }
                }

                Log.INFO -> Logger.info(tag) {
                    "$msg"
                }

                Log.WARN -> Logger.warn(tag) {
                    "$msg"
                }

                Log.ERROR -> Logger.error(tag) {
                    "$msg"
                }
            }
        }

        /**
         * Starts as false and stays writable, as the interface declares it a var.
         */
        override var started: Boolean = false
        override var listener: Analytics.EventListener = ApmEventListener()

        class ApmEventListener : Analytics.EventListener {
            // Every event is tracked through Event without page info, in sandbox and out of it.
            override fun onEvent(eventName: String, eventParams: Map<String, Any?>) {
                Event(eventName, eventParams).trackWithoutPage()
                // The debug echo of the event name and params is written only when not in the
                // sandbox.
                if (!AppContext.state.isSandbox) {
                    Logger.debug(Analytics.tag) {
                        "eventName:$eventName,eventParams:$eventParams"
                    }
                }
            }
        }
    }
}
