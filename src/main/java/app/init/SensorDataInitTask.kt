/*
 * Sets up the Sensors Data analytics SDK after privacy consent, then keeps its super properties
 * and login identity in step with account and privacy state. initSensorData configures and starts
 * the SDK and registers build and device properties. Once the OAID is available, it adds device
 * IDs, installs the event callback, binds the current login and subscribes to later account
 * changes. The initialized flag lets that setup run at most once, whichever entry point reaches
 * it: app creation, login, upgrade to formal user or the timeout runnable.
 */
package app.init

import account.event.LoginFrom
import account.event.LogoutFrom
import account.listener.AccountListener
import app.AppContext
import account.model.UserBean
import android.app.Application
import app.account.AccountManager
import app.analytics.Event
import app.analytics.TrackEventRegistry
import app.analytics.toInt
import app.common.util.BootUtil
import app.common.util.MainHandler
import app.privacy.ActionListener
import app.privacy.PrivacyController
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import debug.DebugConfig
import log.Logger
import app.lifecycle.AppLifecycleHook
import org.json.JSONObject
import service.ServiceLocator

class SensorDataInitTask : AppLifecycleHook, AccountListener, ActionListener {
    /**
     * Set before any SDK call, so later calls return early even if the first setup threw partway.
     */
    private var initialized = false

    /**
     * When run, stops waiting for a login and initializes through the same path a login would use.
     */
    private val timeoutRunnable = Runnable {
        Logger.log("SensorDataInitTask") { "initSensorData timeout" }
        initSensorsAfterLogin()
    }

    override fun onApplicationCreateMainThread(application: Application) {
        PrivacyController.doOnPrivacyGranted {
            initSensorData(application)
        }
    }

    /**
     * Cancels any pending timeout and removes this object as an account listener, so this trigger
     * fires once. It then initializes after privacy consent; the initialized flag turns any extra
     * call into a no-op.
     */
    private fun initSensorsAfterLogin() {
        MainHandler.handler.removeCallbacks(timeoutRunnable)
        AccountManager.removeListener(this)

        PrivacyController.doOnPrivacyGranted {
            initSensorData(AppContext.application)
        }
    }


    /**
     * Replaces the login_status super property attached to later events. This class uses 1 for
     * logged in, 2 for a formal user who is not logged in, and 0 after logout.
     */
    private fun registerLoginStatus(status: Int) {
        val info = JSONObject()
        info.put("login_status", status)
        SensorsDataAPI.sharedInstance().registerSuperProperties(info)
    }

    private fun initSensorData(application: Application) {

        Logger.log("SensorDataInitTask") { "initSensorData" }

        if (initialized) {
            return
        }
        initialized = true

        val envType = ServiceLocator.get(DebugConfig::class.java).getEnvType()
        // Env types -1, 1 and 2 report to the primary host; any other value, for example 3, uses
        // the backup host.
        val reportUrl = if (envType == -1 ||
            envType == 1 ||
            envType == 2
        ) {
            REPORT_URL
        } else {
            REPORT_URL_BACKUP
        }
        val options = SAConfigOptions(SENSORS_DATA_URL, reportUrl)
        options.enableTrackPageLeave(true, true)
        options.enableLog(false)
        options.enableTrackAppCrash()
        options.setAutoTrackEventType(11)

        options.enableAutoAddChannelCallbackEvent(true)
        options.setCustomAdChannelUrl("https://sat-b0.sensorsdata.cn")
        options.setAppFontBackStatusChecker(AppStatusChecker())
        options.enableLog(false)

        //初始化神策SDK
        SensorsDataAPI.startWithConfigOptions(application, options)

        // 自动采集
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen()

        // The value is "debug" only when the build env is exactly local_test; any other value is
        // reported as online.
        val packageType =
            if (AppContext.info.buildEnv() == "local_test") {
                "debug"
            } else {
                "online"
            }
        // JSONObject.put can throw JSONException. Catching it keeps the rest of setup running,
        // just without these properties.
        try {
            val properties = JSONObject()
            properties.put(
                "anonymous_id", SensorsDataAPI.sharedInstance().anonymousId
            )
            properties.put("packageType", packageType)
            properties.put("is_new_device", PrivacyController.isNewDevice().toInt())
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Subscribes to privacy changes, which arrive in setEnabledState.
        PrivacyController.addListener(this)

        // Everything in this block waits for the OAID. Events sent before it resolves lack device
        // IDs, the event callback and the login binding.
        PrivacyController.doOnOaidReady { oaid ->
            val deviceInfo = JSONObject()
            deviceInfo.put("oaid", oaid)
            deviceInfo.put(
                "android_id",
                PrivacyController.getAndroidIdOrEmpty()
            )
            SensorsDataAPI.sharedInstance().registerSuperProperties(deviceInfo)

            // The deferred deep link is requested only on the first initialization after boot, as
            // BootUtil tracks it.
            if (BootUtil.firstInitAtBoot) {
                SensorsDataAPI.sharedInstance().requestDeferredDeepLink(JSONObject().apply {
                    put("tid", "tps")
                })
            }


            SensorsDataAPI.sharedInstance().setTrackEventCallBack(TrackEventRegistry)

            // Logged in takes precedence; the else-if branch is reached only when isLoggedIn()
            // returned false. A missing user id binds an empty string.
            if (AccountManager.isLoggedIn()) {
                registerLoginStatus(1)
                SensorsDataAPI.sharedInstance()
                    .loginWithKey("\$identity_login_id", AccountManager.beanLiveData.value?.userId ?: "")
            } else if (AccountManager.isFormalUser()) {
                registerLoginStatus(2)
                SensorsDataAPI.sharedInstance()
                    .loginWithKey(
                        "\$identity_login_id",
                        if (AccountManager.isLoggedIn() && AccountManager.isFormalUser()) {
                            AccountManager.beanLiveData.value?.userId
                        } else {
                            null
                        }
                    )
            }
            // Keeps the identity current for later account changes. Logout only resets the status
            // and does not rebind the login id.
            AccountManager.addListener(object : AccountListener {
                override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                    registerLoginStatus(1)
                    SensorsDataAPI.sharedInstance()
                        .loginWithKey("\$identity_login_id", user.userId)
                }

                override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                    registerLoginStatus(0)
                }

                override fun onUpgradeToFormal(loginFrom: LoginFrom, user: UserBean) {
                    registerLoginStatus(1)
                    SensorsDataAPI.sharedInstance()
                        .loginWithKey("\$identity_login_id", user.userId)
                }
            })

            // 发送之前暂存的埋点
            Event.reset()
        }
    }

    /**
     * Login and upgrade callbacks both go through initSensorsAfterLogin, which removes this
     * listener, so only the first of them starts initialization.
     */
    override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
        initSensorsAfterLogin()
    }


    /**
     * Privacy-change hook: stores the flag, converted with toInt, as is_new_device, overwriting
     * the value set during initialization.
     */
    override fun setEnabledState(enabled: Boolean) {
        val properties = JSONObject()
        properties.put("is_new_device", enabled.toInt())
        SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
    }

    override fun onUpgradeToFormal(loginFrom: LoginFrom, user: UserBean) {
        initSensorsAfterLogin()
    }


    companion object {
        const val SENSORS_DATA_URL: String =
            "https://analytics.example:8106/sa?project=Inspo"

        /**
         * Both report URLs are built once, when the companion initializes, from the hosts
         * ReportHost returns at that moment.
         */
        val REPORT_URL: String = ReportHost.primaryHost() + "/meerkat-reporter/api/report?project=HailuoVideo"

        val REPORT_URL_BACKUP: String = ReportHost.backupHost() + "/meerkat-reporter/api/report?project=HailuoVideo"
    }
}
