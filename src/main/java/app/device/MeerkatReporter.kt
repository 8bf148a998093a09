/*
 * Builds the app's identity record and sends three kinds of attribution reports to
 * meerkat-reporter endpoints through NetworkManager.relinkService. Each suspend function switches
 * to backgroundDispatcher and assembles query params, headers and a JSON body holding a nested
 * properties object. It then runs the call synchronously with execute() and parses the response
 * body with NetworkManager.gson. Any Exception is logged and turned into a null result.
 * getDeviceInfo keeps its cache in the top-level fields, and MeerkatReporter only forwards to
 * these functions.
 */
package app.device

import app.account.AccountManager
import android.content.Context
import android.os.Build
import app.AppContext
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.pelneren.moss.common.util.ColorUtils
import coroutine.backgroundDispatcher
import app.common.util.JsonUtils
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import app.privacy.PrivacyController
import report.AppInfo
import app.relink.model.RelinkResult
import service.ServiceLocator

/**
 * Shared cache state for getDeviceInfo; because the timestamp starts at zero, the first call
 * always collects fresh device info.
 */
var cachedDeviceInfo: String = ""
var lastUpdateTime: Long = 0
const val CACHE_TIMEOUT_MS = 5000L

/**
 * Reads the current values on each call. A settings entry that is missing from
 * NetworkManager.config.settings becomes null through the nullable cast, while a non-String value
 * there throws ClassCastException.
 */
fun buildAppInfo(): AppInfo {
    val appInfo = AppInfo(
        appName = "HailuoVideo",
        appId = 3001,
        appVersion = "1.28.3",
        userAgent = PrivacyController.userAgent,
        deviceId = PrivacyController.getDeviceIdOrEmpty(),
        androidId = PrivacyController.getAndroidIdOrEmpty(),
        oaid = PrivacyController.getOaidOrEmpty(),
        channel = AppContext.info.channel(),
        sysLanguage = NetworkManager.config.settings["sys_language"] as String?,
        sysRegion = NetworkManager.config.settings["sys_region"] as String?
    )
    return appInfo
}

// The cached value is refreshed at most once per CACHE_TIMEOUT_MS
fun getDeviceInfo(context: Context): String {
    // The comparison is strictly greater-than. If the cache was refreshed at t=10000, calls up to
    // t=15000 reuse the cached string and a call at t=15001 collects again.
    if (System.currentTimeMillis() - lastUpdateTime > CACHE_TIMEOUT_MS) {
        // The timestamp is taken before collecting, so the window is counted from the start of
        // collection.
        lastUpdateTime = System.currentTimeMillis()
        cachedDeviceInfo = ColorUtils.collectDeviceInfo(context)
    }
    return cachedDeviceInfo
}

/**
 * Posts a channel-convert report for channel code. onProperties runs on the background dispatcher
 * and can add or overwrite keys in properties before they are attached to the body.
 */
suspend fun relinkResponse(
    code: String,
    onProperties: (JsonObject) -> Unit
): RelinkResult? {
    return withContext(backgroundDispatcher()) {
        val appInfo = buildAppInfo()
        val params = hashMapOf(
            "project" to appInfo.appName,
            "convertChannel" to code,
            "appCode" to appInfo.appName
        )
        val headers = hashMapOf(
            "User-Agent" to appInfo.userAgent
        )
        val jsonBody = JsonObject().apply {
            addProperty("deviceId", appInfo.deviceId)
            addProperty("lib", "Android")
            addProperty("os", "Android")
            addProperty("time", System.currentTimeMillis())
        }
        val properties = JsonObject().apply {
            addProperty("android_id", appInfo.androidId)
            addProperty("ip", "")
            addProperty("ip_region", "")
            addProperty("ua", appInfo.userAgent)
            addProperty("app_id", appInfo.appId)
            addProperty("app_version", appInfo.appVersion)
            addProperty("os_version", Build.VERSION.RELEASE)
            // sdk_version is sent with the same value as app_version.
            addProperty("sdk_version", appInfo.appVersion)

        }
        // The hook runs after the defaults are set, so a caller that sets ua, for example,
        // replaces the user agent value put in above.
        onProperties(properties)
        jsonBody.add("properties", properties)
        return@withContext try {
            // All three request functions set the same header just before their call.
            headers["lone-timeout"] = "1"
            // execute() blocks the background thread until the response arrives. Network failures
            // and parse failures both land in the catch below.
            NetworkManager.relinkService.postJsonElement(
                "meerkat-reporter/api/report/channel-convert",
                params = params.mapValues { it.value.toString() },
                body = jsonBody,
                headers = headers
            ).execute().body().let {
                NetworkManager.gson.fromJson<RelinkResult>(it, object : TypeToken<RelinkResult>() {}.type)
            }
        } catch (e: Exception) {
            // The failure is logged with the endpoint path and null is returned instead of
            // throwing, so callers must treat null as no result.
            NetworkManager.config.log(
                6,
                "NetworkManager",
                "NetworkManager postJsonRelink() error! Msg:" + e.message + " Url:meerkat-reporter/api/report/channel-convert"
            )
            null
        }
    }
}

/**
 * Reports app activation for the given AppInfo. Unlike relinkResponse, the user agent goes in a ua
 * header, and the properties also carry oaid, channel, event time and locale settings.
 */
suspend fun reportAppActive(appInfo: AppInfo): RelinkResult? {
    return withContext(backgroundDispatcher()) {
        val params = hashMapOf(
            "project" to appInfo.appName
        )
        val headers = mutableMapOf(
            "ua" to appInfo.userAgent
        )
        val jsonBody = JsonObject().apply {
            addProperty("deviceId", appInfo.deviceId)
            addProperty("lib", "Android")
        }
        val properties = JsonObject().apply {
            addProperty("android_id", appInfo.androidId)
            addProperty("ua", appInfo.userAgent)
            addProperty("oaid", appInfo.oaid)
            addProperty("channel", appInfo.channel)
            addProperty("app_id", appInfo.appId)
            addProperty("event_time", System.currentTimeMillis())
            // network_type holds getDeviceInfo's string, which can be up to 5000 ms old and may be
            // collected on this background thread.
            addProperty("network_type", getDeviceInfo(AppContext.context))
            addProperty("sys_language", appInfo.sysLanguage)
            addProperty("sys_region", appInfo.sysRegion)
            // The dollar sign is escaped so the key is literally $appVersion and not a string
            // template.
            addProperty("\$appVersion", appInfo.appVersion)
        }
        jsonBody.add("properties", properties)
        return@withContext try {
            headers["lone-timeout"] = "1"
            NetworkManager.relinkService.postJsonElement(
                "meerkat-reporter/api/report/app-active",
                params = params.mapValues { it.value.toString() },
                body = jsonBody,
                headers = headers
            ).execute().body().let {
                NetworkManager.gson.fromJson<RelinkResult>(it, object : TypeToken<RelinkResult>() {}.type)
            }
        } catch (e: Exception) {
            NetworkManager.config.log(
                6,
                "NetworkManager",
                "NetworkManager postJsonRelink() error! Msg:" + e.message + " Url:meerkat-reporter/api/report/app-active"
            )
            null
        }
    }
}

/**
 * Sends the convert report. Its properties combine the attribution id, the current user id, caller
 * extras and ConvertDataProvider data, and the response is parsed as untyped Any.
 */
suspend fun updateMeerkatRequest(
    appsFlyerId: String,
    deviceId: String,
    extra: Map<String, Any?>? = null
): Any? {
    return withContext(backgroundDispatcher()) {
        val url = "meerkat-reporter/api/report/convert"
        val params = hashMapOf(
            "appCode" to "HailuoVideo"
        )
        val convertInfo = JsonObject().apply {
            addProperty("monitorId", 100 + 1)
            addProperty("trackChannelId", 53)
            addProperty("deviceId", deviceId)
            addProperty("convertTime", System.currentTimeMillis())
            val properties = JsonObject().apply {
                addProperty("appsflyerId", appsFlyerId)
                // user_id falls back to an empty string when beanLiveData holds no value or its
                // userId is null.
                addProperty("user_id", (AccountManager.beanLiveData.value)?.userId ?: "")
                addProperty("\$lib", "Android")
                // Caller extras are merged first and merge failures are ignored, so a bad entry
                // never blocks the report; ConvertDataProvider data is merged after them.
                extra ?.let {
                    try {
                        JsonUtils.merge(this, extra)
                    } catch (e: Throwable) {

                    }
                }
            }
            // Unlike the extras merge, this lookup and merge run outside any try. A failure here
            // therefore propagates to the caller instead of returning null.
            val data = ServiceLocator.get(ConvertDataProvider::class.java).getConvertData()
            JsonUtils.merge(properties, data)
            // The merged properties become the convertInfo member of the outer object, and that
            // outer object is the request body.
            add("convertInfo", properties)
        }
        // This call sends no user agent header; only the timeout header set below is added.
        val headers = hashMapOf<String, String>()
        return@withContext try {
            headers["lone-timeout"] = "1"
            NetworkManager.relinkService.postJsonElement(
                url,
                params = params.mapValues { it.value.toString() },
                body = convertInfo,
                headers = headers
            ).execute().body().let {
                // Parsing as Any gives the caller Gson's generic maps, lists and primitives rather
                // than a typed result.
                NetworkManager.gson.fromJson<Any>(it, object : TypeToken<Any>() {}.type)
            }
        } catch (e: Exception) {
            NetworkManager.config.log(
                6,
                "NetworkManager",
                "NetworkManager postJsonRelink() error! Msg:" + e.message + " Url:" + url
            )
            null
        }
    }
}

/** The attribution reports the relink channels send, over the calls above. */
object MeerkatReporter {
    /** Reports an attribution SDK's install data with the device's id ("convert"). */
    suspend fun reportAppFlyer(appsFlyerId: String, amazonID: String, appsFlyerParams: Map<String, Any?>): Any? =
        updateMeerkatRequest(appsFlyerId, amazonID, appsFlyerParams)

    /** Asks for the deep link of channel [requestType], with the properties [block] adds. */
    suspend fun relinkResponse(requestType: String, block: JsonObject.() -> Unit): RelinkResult? =
        app.device.relinkResponse(requestType) { it.block() }

    /** Asks for the deep link of [channel] (such as Google's install referrer) with the properties [block] adds. */
    suspend fun requestRelink(channel: String, block: (JsonObject) -> Unit): RelinkResult? =
        app.device.relinkResponse(channel, block)
}
