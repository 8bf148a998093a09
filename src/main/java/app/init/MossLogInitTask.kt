/*
 * Initializes Blackbox at start with an upload callback that posts JSON through NetworkManager.
 * When log retrieval is enabled, it also tags Logger with the current user id, or "0" when signed
 * out, and logs how long init took. On a backgrounding with retrieval enabled, it adds a disk log
 * tree and an account listener that keeps the user id in step with login and logout. After
 * consent, once the device id is ready, it passes that id to Blackbox. An AtomicBoolean limits
 * this background setup to the first qualifying backgrounding of this task instance.
 */
package app.init

import app.account.AccountManager
import account.listener.AccountListener
import android.app.Application
import android.os.SystemClock
import app.AppContext
import blackbox.Blackbox
import blackbox.BlackboxConfig
import blackbox.DiskConfig
import deviceid.DeviceIdInfo
import app.lifecycle.AppLifecycleHook
import log.Logger
import account.event.LoginFrom
import account.event.LogoutFrom
import app.logging.BuiltInTrees
import network.manager.NetworkManager
import network.result.isSuccess
import app.privacy.PrivacyController
import service.ServiceLocator
import app.settings.AppSettingService
import threading.Dispatchers
import account.model.UserBean
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 初始化 MossLog
 */
class MossLogInitTask : AppLifecycleHook {
    /** Set once the disk log has been set up, so later backgroundings do not add it again. */
    private val diskLogSetUp = AtomicBoolean(false)

    override fun start(application: Application) {
        val startTime = SystemClock.elapsedRealtime()
        // The upload callback gives back the response data only on success. A failed result, a
        // null result or null data all give "".
        val config = BlackboxConfig(
            false, true, 30012L,
            Dispatchers.create(),
        ) { url, headers, data ->
            NetworkManager.postJson<String>(
                url = url,
                body = data,
                headers = headers
            )
                ?.let { if (it.isSuccess()) it.data ?: "" else "" } ?: ""
        }
        Blackbox.init(application, config)
        if (ServiceLocator.get<AppSettingService>(AppSettingService::class.java).setting.logRetrieveEnable) {
            // Signed-out users are tagged as "0", the same value the logout listener sets later.
            Logger.setUserId(
                if (AppContext.info.isLogin()) AppContext.info.userId()
                else "0"
            )
        }
        // Both readings come from elapsedRealtime, so the logged duration is in milliseconds.
        Logger.info("MossLogInitTask") { "Blackbox initialized in ${SystemClock.elapsedRealtime() - startTime}" }
    }

    /**
     * The setting is checked before compareAndSet. If retrieval is off at a backgrounding, the
     * flag stays false, so setup can still happen at a later backgrounding once it is enabled.
     */
    override fun onBackground(application: Application) {
        // The disk log tree, the account listener and the device info are set up on the first
        // backgrounding rather than at start, and only when log retrieval is enabled.
        if (ServiceLocator.get<AppSettingService>(AppSettingService::class.java).setting.logRetrieveEnable &&
            diskLogSetUp.compareAndSet(false, true)
        ) {
            // The disk log lives in a "logan_v1" folder under the app's external files directory.
            val diskConfig = DiskConfig(
                "YOUR_LOGAN_APP_ID",
                File(application.getExternalFilesDir(null), "logan_v1"),
                "YOUR_LOG_KEY_001",
                "YOUR_LOG_KEY_002",
            )
            Blackbox.getLogger().addTree(BuiltInTrees.LoganTree(context = application, diskConfig = diskConfig))
            // Login tags logs with realUserId, or "0" when it is null; logout goes back to "0".
            AccountManager.addListener(object : AccountListener {
                override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                    Logger.setUserId(user.realUserId ?: "0")
                }

                override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                    Logger.setUserId("0")
                }
            })
            // read the device id once privacy consent is granted
            PrivacyController.doOnPrivacyGranted {
                PrivacyController.doOnDeviceIdReady { deviceId, isDebug ->
                    Blackbox.setDeviceInfo(
                        DeviceIdInfo(
                            deviceId,
                        )
                    )
                }
            }
        }
    }

    override fun isEnabled(): Boolean = true
}
