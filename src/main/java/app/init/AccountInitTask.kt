/*
 * After privacy consent is granted, marks the account manager as logged in, initializes it with a
 * NetworkConfig, and registers a logout listener and the wallet listener. If a user is already
 * signed in, it also refreshes that user's wallet subscription info. NetworkConfig is the
 * AccountDependency the manager is built from. It supplies the application, its own dispatcher, a
 * JSON requester that sends every GET, PUT and POST through NetworkManager, a log bridge into
 * Logger, and the device id from PrivacyController. LogoutListener reacts only to token expiry and
 * log off, setting a channel one second after the event.
 */
package app.init

import app.account.AccountManager
import account.listener.AccountListener
import account.net.AccountDependency
import account.net.JsonRequester
import android.app.Application
import build.BuildVariant
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelneren.moss.common.util.ColorUtils
import dispatch.LauncherDispatcher
import app.lifecycle.AppLifecycleHook
import log.Logger
import account.event.LogoutFrom
import network.manager.NetworkManager
import app.privacy.PrivacyController
import service.ServiceLocator
import threading.Dispatchers
import account.model.UserBean
import app.common.util.JsonUtils
import app.common.util.MainHandler

/** The wallet's account listener, added to AccountManager once per process, when first read. */
private val walletListener by lazy { wallet.action.SubscriptionListener().also { AccountManager.addListener(it) } }

class AccountInitTask : AppLifecycleHook {
    /** The account manager's state is LiveData it observes itself, which needs the main thread. */
    override val isMainThread: Boolean
        get() = true

    /**
     * Nothing is done directly here: every account step runs inside the consent callback, so none
     * of it happens before consent.
     */
    override fun start(application: Application) {
        // 隐私协议授权完成后，初始化账号
        PrivacyController
            .doOnPrivacyGranted {
                // Runs before setupAccount, so the manager's init and the isLoggedIn checks below
                // see whatever this call sets.
                AccountManager.setLogin()
                setupAccount(application)

                // 设置退出登录监听
                AccountManager.addListener(LogoutListener())
                // The wallet follows the signed-in user: read at start and on login, cleared on
                // logout (one listener per process, however often the hook runs).
                walletListener
                // Only a session that exists at this moment is refreshed here.
                if (AccountManager.isLoggedIn()) wallet.action.WalletRepository.refreshUserSubInfo()
            }
    }

    override fun isEnabled(): Boolean = true

    /**
     * The AccountPreparer is optional: getOrNull with a safe call skips prepare when none is
     * registered, and init then goes ahead regardless.
     */
    fun setupAccount(application: Application) {
        ServiceLocator.getOrNull<AccountPreparer>(AccountPreparer::class.java)?.prepare()
        AccountManager.init(NetworkConfig(application))

        // The repo is cleared only when the manager reports a signed-in user right after init; a
        // logged-out start leaves it untouched.
        if (AccountManager.isLoggedIn()) {
            AccountManager.clearRepo()
        }
    }

    /**
     * Of all LogoutFrom values, only TokenExpired and LogOff cause work; any other reason is
     * ignored.
     */
    class LogoutListener : AccountListener {
        override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
            if (logoutFrom == LogoutFrom.TokenExpired) {
                // Both cases post to the main handler with a 1000 ms delay, so the channel changes
                // about one second after the logout callback.
                MainHandler.handler.postDelayed({
                    handleTokenExpired()
                }, 1000)
            }
            if (logoutFrom == LogoutFrom.LogOff) {
                MainHandler.handler.postDelayed({
                    handleLogOff()
                }, 1000)
            }
        }

        private fun handleTokenExpired() {
            ColorUtils.setChannel(BuildVariant.Channel.TOKEN_EXPIRED)
        }

        private fun handleLogOff() {
            ColorUtils.setChannel(BuildVariant.Channel.LOG_OFF)
        }
    }

    class NetworkConfig(override val application: Application) :
        AccountDependency {
        /**
         * Every NetworkConfig instance creates its own dispatcher through Dispatchers.create().
         */
        override val dispatcher: LauncherDispatcher = Dispatchers.create()
        override val requester: HttpRequester = HttpRequester()

        /**
         * Only DEBUG, INFO, WARN and ERROR are forwarded; the when has no else branch, so any
         * other level, such as VERBOSE, is dropped.
         */
        override fun log(level: Int, tag: String, msg: String) {
            when (level) {
                android.util.Log.DEBUG -> {
                    Logger.debug(tag) { msg }
                }

                android.util.Log.INFO -> {
                    Logger.info(tag) { msg }
                }

                android.util.Log.WARN -> {
                    Logger.warn(tag) { msg }
                }

                android.util.Log.ERROR -> {
                    Logger.error(tag) { msg }
                }
            }
        }

        override fun getDeviceId(): String = PrivacyController.getAndroidIdOrEmpty()

        /**
         * Each verb hands its arguments to the matching NetworkManager raw call and returns the
         * response's data, or null when that call returns null.
         */
        class HttpRequester : JsonRequester {
            override val gson: Gson = JsonUtils.gson()

            override fun get(
                url: String,
                params: Map<String, Any>?,
                header: Map<String, String>?
            ): String? =
                NetworkManager.getJsonRaw(url = url, params = params, headers = header)?.data

            override fun put(
                url: String,
                params: Map<String, Any>?,
                header: Map<String, String>?
            ): String? =
                NetworkManager.putJsonRaw(url = url, params = params, headers = header)?.data

            // Query params and the JSON body travel separately: data becomes the request body and
            // params stay URL parameters.
            override fun post(
                url: String,
                params: Map<String, Any>?,
                data: JsonObject,
                header: Map<String, String>?
            ): String? =
                NetworkManager.postJsonRaw(url = url, params = params, body = data, headers = header)?.data
        }
    }
}
