/*
 * Hooks setting startup into application creation. The theme is registered at once with the saved
 * night mode, and everything else waits for privacy consent. initSettings then resets the setting
 * and login services and enables the common_config and web_config caches. If no device id is
 * stored, it gets one from the server. It also adds a login listener and starts push once per
 * process. onDeviceChanged enables the abtest cache when the device id is ready. On each login,
 * LoginSettingListener shows the privacy prompt on resumed FragmentActivity screens other than
 * LoginVerifyActivity.
 */
package app.setting

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.pelneren.moss.account.verify.LoginVerifyActivity
import com.pelneren.moss.common.util.asFragmentActivity
import coroutine.AppDispatchers
import account.event.LoginFrom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import account.listener.AccountListener
import account.model.UserBean
import app.account.AccountManager
import wallet.action.ThemeRegistrar
import app.common.util.addActivityResumedListener
import app.privacy.PrivacyController
import app.settings.AppSettingService
import login.LoginNavigator
import app.lifecycle.AppLifecycleHook
import service.ServiceBinding
import service.ServiceLocator
import setting.repository.SettingRepository
import cache.CacheRegistry
import push.FcmHelper

@ServiceBinding(AppLifecycleHook::class)
class SettingInitTask: AppLifecycleHook {

    override fun onApplicationCreateMainThread(application: Application) {
        ThemeRegistrar.register(SettingRepository.nightMode, application)
        // Only the theme registration above runs before consent; all of initSettings is deferred
        // to this callback.
        PrivacyController.doOnPrivacyGranted {
            initSettings()
        }
    }

    class LoginSettingListener : AccountListener {
        override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
            addActivityResumedListener { activity ->
                val isNeed = activity !is LoginVerifyActivity && activity is FragmentActivity
                CoroutineScope(AppDispatchers.mainDispatcher()).launch {
                    // If asFragmentActivity returns null, the coroutine ends without showing the
                    // prompt.
                    val fa = activity.asFragmentActivity() ?: return@launch
                    if (isNeed) {
                        ServiceLocator.getService<AppSettingService>().showPrivacyAsync(fa.supportFragmentManager)
                    }
                }
                isNeed
            }
        }
    }

    companion object {
        private val pushStarted = java.util.concurrent.atomic.AtomicBoolean(false)

        private fun initSettings() {
            ServiceLocator.getService<AppSettingService>().reset()
            CacheRegistry
                .getCache("common_config")
                ?.setEnabled(true)
            // onDeviceChanged receives the device id and whether it changed from the stored one.
            PrivacyController.doOnDeviceIdReady(::onDeviceChanged)
            // A device without an id registers with the server, which gives it one.
            if (PrivacyController.getDeviceIdOrEmpty().isEmpty()) CoroutineScope(AppDispatchers.io()).launch {
                // A null result from registerDevice leaves the device id unsaved; the network call
                // runs on the IO dispatcher.
                val info = SettingRepository.registerDevice(PrivacyController.getAndroidIdOrEmpty(), PrivacyController.getUuidOrEmpty())
                    ?: return@launch
                // The save switches back to the main dispatcher and also records whether the
                // server treats this as a new device.
                withContext(AppDispatchers.mainDispatcher()) { PrivacyController.saveDeviceId(info.deviceID, info.newDevice) }
            }
            ServiceLocator.getService<LoginNavigator>().reset()
            CacheRegistry
                .getCache("web_config")
                ?.setEnabled(true)
            // A new listener instance is added every time initSettings runs.
            AccountManager.addListener(LoginSettingListener())
            // The push token and its heartbeat (on each login and on a timer) start with the settings,
            // once per process: FcmHelper's timer and login listener are process-wide.
            if (pushStarted.compareAndSet(false, true)) FcmHelper.init()
        }

        private fun onDeviceChanged(did: String, isChange: Boolean) {
            // The abtest cache is enabled on every call, whether or not the id changed.
            CacheRegistry
                .getCache("abtest")
                ?.setEnabled(true)
            if (isChange) {
                // 设备 ID 变化时更新设备注册时间
                SettingRepository.deviceRegisterTime = System.currentTimeMillis()
            }
        }
    }
}
