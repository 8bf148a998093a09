/*
 * Initializes the AppsFlyer SDK on the main thread at app creation and turns its attribution
 * results into an in-app relink until one is accepted. The conversion-data callback and the
 * deep-link subscription follow the same path. Each skips the work if isHandled is true, waits for
 * the device ID, and fetches data from ConversionDataServiceProvider on AppDispatchers.Default. It
 * then hands any returned URL to RelinkHandler and stores that handler's answer in isHandled. The
 * flag lives in MMKV, so a true value also suppresses both paths on later launches. The customer
 * ID, listener, consent and deep-link subscription are all set up before start is called, and the
 * AppsFlyer UID is saved afterwards.
 */
package oversea.init

import android.app.Application
import app.attribution.ConversionDataServiceProvider
import deeplink.LaunchType
import coroutine.AppDispatchers
import app.common.util.AppFrontBackHelper
import app.common.util.BootUtil
import app.lifecycle.AppLifecycleHook
import app.privacy.PrivacyController
import app.relink2.Relink
import app.relink2.RelinkHandler
import service.ServiceLocator
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.util.logTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kv.MmkvDelegates
import log.Logger
import kotlin.properties.ReadWriteProperty

class AppsFlyerInitTask : AppLifecycleHook {
    companion object {
        const val DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"

        /**
         * The delegate is created lazily, so MMKV is first touched when the flag is read. When
         * nothing is stored, the value is the negation of BootUtil.isWithinHours(24). When that
         * call returns false, the flag starts as true and both attribution paths return at once.
         */
        private val handledProperty: ReadWriteProperty<Any, Boolean> by lazy {
            MmkvDelegates.createInferredDelegate(MMKV.defaultMMKV(), "appsflyer_handled", !BootUtil.isWithinHours(24))
        }

        /**
         * Both callbacks read this flag before doing any work. It is written only with
         * RelinkHandler.canHandle's result, so a false answer leaves later callbacks free to try
         * again.
         */
        var isHandled: Boolean
            get() = handledProperty.getValue(this, this::handledProperty)
            set(value) {
                handledProperty.setValue(this, this::handledProperty, value)
            }
    }

    override fun onApplicationCreateMainThread(application: Application) {
        // This start time is captured once and shared by both paths. It is passed as startTs and
        // used for the elapsed time given to Relink.AFRelink. For example, a URL resolved 1500 ms
        // after this line carries 1500.
        val startTime: Long = System.currentTimeMillis()

        // 关闭调试日志
        AppsFlyerLib.getInstance().setDebugLog(false)
        val privacyController = PrivacyController

        // 设备 ID 作为 customerUserId，并写入附加数据
        privacyController.doOnDeviceIdReady { deviceId, _ ->
            AppsFlyerLib.getInstance().setCustomerUserId(deviceId)
            AppsFlyerLib.getInstance().setAdditionalData(mapOf("device_id" to deviceId))
        }
        // The listener is registered here, but the SDK only begins when start is called below.
        // Only onConversionDataSuccess acts; the other three callbacks do nothing.
        AppsFlyerLib.getInstance().init(DEV_KEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any?>) {
                Logger.info(logTag) {
                    "onConversionDataSuccess $conversionData"
                }
                // The flag persists across launches, so a relink accepted on a previous launch
                // also stops this path.
                if (isHandled) {
                    return
                }

                // The fetch waits until the device ID is ready, then runs in a new coroutine on
                // AppDispatchers.Default rather than the main thread.
                PrivacyController.doOnDeviceIdReady { _, _ ->
                    CoroutineScope(AppDispatchers.Default).launch {
                        val conversionDataService = ServiceLocator.get(ConversionDataServiceProvider::class.java).get()
                        val impl = conversionDataService.fetchConversionData(
                            context = application,
                            sceneType = LaunchType.AppActive,
                            startTs = startTime,
                            attributionData = conversionData
                        )
                        // When the service returns null or a response without a URL, nothing is
                        // handed to RelinkHandler and isHandled keeps its value.
                        impl?.data?.url?.let { deepLinkUrl ->
                            isHandled = ServiceLocator.get(RelinkHandler::class.java)
                                .canHandle(
                                    Relink.AFRelink(
                                        deepLinkUrl,
                                        System.currentTimeMillis() - startTime
                                    )
                                )
                        }
                    }
                }
            }

            override fun onConversionDataFail(errorMessage: String) {

            }

            override fun onAppOpenAttribution(attributionData: Map<String, String?>) {

            }

            override fun onAttributionFailure(errorMessage: String) {

            }
        }, application)

        // 设置用户同意参数
        AppsFlyerLib.getInstance().enableTCFDataCollection(true)
        AppsFlyerLib.getInstance().setConsentData(
            AppsFlyerConsent.forGDPRUser(true, true)
        )
        // This mirrors the conversion path but passes the DeepLinkResult to fetchDeepLinkData.
        // Because the flag, start time and relink handler are shared, the first path to get an
        // accepted URL blocks later attempts from both.
        AppsFlyerLib.getInstance().subscribeForDeepLink { deepLinkResult ->
            if (isHandled) {
                return@subscribeForDeepLink
            }

            PrivacyController.doOnDeviceIdReady { _, _ ->
                CoroutineScope(AppDispatchers.Default).launch {
                    val conversionDataService = ServiceLocator.get(ConversionDataServiceProvider::class.java).get()
                    val impl = conversionDataService.fetchDeepLinkData(
                        context = application,
                        sceneType = LaunchType.AppActive,
                        startTs = startTime,
                        deeplinkResult = deepLinkResult
                    )
                    impl?.data?.url?.let { deepLinkUrl ->
                        isHandled = ServiceLocator.get(RelinkHandler::class.java)
                            .canHandle(
                                Relink.AFRelink(
                                    deepLinkUrl,
                                    System.currentTimeMillis() - startTime
                                )
                            )
                    }
                }
            }
        }

        // 在 init 和 subscribeForDeepLink 之后启动 SDK
        AppsFlyerLib.getInstance().start(AppFrontBackHelper.currentActivity ?: application, DEV_KEY)
        // The UID is read after start, and a null UID is saved as an empty string.
        val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(application)
        privacyController.saveAppsflyerDid(appsFlyerUID ?: "")
    }
}
