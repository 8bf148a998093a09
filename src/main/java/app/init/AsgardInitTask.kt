/*
 * Sets up the Asgard crash guard when the application is created on the main thread. It supplies a
 * config with an MMKV-backed store, an error callback that only logs, and a duration of 8000. It
 * then registers three built-in message filters, enables the guard, and adds one substring filter
 * for each whitelist entry from the app settings.
 */
package app.init

import android.app.Application
import app.asgard.Asgard
import app.guard.ExceptionCallback
import app.guard.GuardConfig
import app.lifecycle.AppLifecycleHook
import service.ServiceLocator
import app.settings.AppSettingService
import app.storage.Storage
import com.tencent.mmkv.MMKV
import log.Logger

@Suppress("unused")
class AsgardInitTask : AppLifecycleHook {

    class AsgardConfig(private val application: Application) : GuardConfig {
        private val kvStore: Storage = AsgardKvStore()
        private val errorHandler: ExceptionCallback = AsgardErrorReporter()
        override fun application(): Application = application
        override fun exceptionCallback(): ExceptionCallback = errorHandler
        override fun storage(): Storage = kvStore
        /**
         * Returned as the guard's duration setting: 8000 ms, which is eight seconds.
         */
        override fun durationMillis(): Long = 8000L
    }

    class AsgardErrorReporter : ExceptionCallback {
        override fun onActivityLifecycleExceptionCaught(throwable: Throwable) {
            Logger.e("Asgard") {
                "onActivityLifecycleExceptionCaught: $throwable"
            }
        }

        override fun onSerialExceptionsUncaught(throwable: Throwable) {
            Logger.e("Asgard") {
                "onSerialExceptionsUncaught: $throwable"
            }
        }
    }

    class AsgardKvStore : Storage {
        /**
         * Values go to a separate MMKV instance with ID "Asgard". MMKV persists on encode, so
         * commit() has nothing to do.
         */
        val store = MMKV.mmkvWithID("Asgard")
        override fun putInt(key: String, value: Int) {
            store.encode(key, value)
        }
        override fun getInt(key: String, defValue: Int) = store.getInt(key, defValue)
        override fun commit() {}
    }

    override fun onApplicationCreateMainThread(application: Application) {
        Asgard.init(AsgardConfig(application))
        Asgard.addExceptionFilter(ActivityRecordExceptionFilter())
        Asgard.addExceptionFilter(ForegroundServiceExceptionFilter())
        Asgard.addExceptionFilter(AnimationExceptionFilter())
        // The whitelist filters are added after enabling. Each entry becomes its own filter, so
        // three entries add three filters.
        Asgard.setEnabled(true)
        val app =
            ServiceLocator.get(AppSettingService::class.java).setting.asgardWhiteList
        app.forEach {
            Asgard.addExceptionFilter(WhiteListExceptionFilter(it))
        }
    }
}
