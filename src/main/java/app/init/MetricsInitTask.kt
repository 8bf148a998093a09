/*
 * Does nothing of its own at start. On each foreground entry, it subscribes a newly created
 * MetricsClient through RxBridge with a MetricsSubscriber and a 0.2 sampling config, and starts an
 * asynchronous memory report.
 */
package app.init

import app.memory.MemoryUtils

import android.app.Application
import app.lifecycle.AppLifecycleHook
import metrics.MetricsClient
import metricsconfig.MetricsBaseConfig
import metricsreport.MetricsSubscriber
import rxbridge.RxBridge

class MetricsInitTask : AppLifecycleHook {
    override fun start(application: Application) {
        super.start(application)
    }

    /**
     * A new client, subscriber and config are created on every call, one set per foreground entry.
     */
    override fun onForeground(application: Application) {
        RxBridge.subscribe(
            MetricsClient.create(application),
            MetricsSubscriber(), MetricsConfig()
        )
        // The memory report of the APM hooks goes with each foreground entry too.
        MemoryUtils.reportMemoryInfoAsync(application)
    }

    class MetricsConfig : MetricsBaseConfig() {
        /**
         * A fixed 0.2f, with no setting or server value able to change it.
         */
        override fun samplingRate(): Float {
            return 0.2f
        }
    }
}
