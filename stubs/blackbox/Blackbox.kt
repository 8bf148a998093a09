/*
 * Stand-in for the entry point of the in-house diagnostic-log SDK ("Blackbox"), which cannot be had
 * here. It keeps the configuration and device info it is given; its logger is the app's logging
 * facade, which keeps the trees added to it and forwards every line to them. No log-retrieval
 * tasks are fetched or uploaded (there is no server for them here).
 */
package blackbox

import android.app.Application
import deviceid.DeviceIdInfo
import log.Logger

object Blackbox {
    @Volatile
    var config: BlackboxConfig? = null
        private set

    @Volatile
    var deviceInfo: DeviceIdInfo? = null
        private set

    fun init(application: Application, config: BlackboxConfig) {
        this.config = config
    }

    fun getLogger(): Logger = Logger

    fun setDeviceInfo(info: DeviceIdInfo) {
        deviceInfo = info
    }
}
