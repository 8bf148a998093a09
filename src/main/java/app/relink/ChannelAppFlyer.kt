/*
 * Turns AppsFlyer attribution callbacks into a RelinkResult that carries a sanitized deep-link
 * URL. resolveConversion handles the deferred conversion-data map, and resolveUdl handles a
 * unified deep-link result. Both track an analytics event, then switch to the background
 * dispatcher to look up the AppsFlyer UID and report it, with the device ID, to MeerkatReporter.
 * Because that reporting runs inside withContext, it finishes before the URL is parsed and
 * returned.
 */
package app.relink

import android.app.Application
import app.analytics.Event
import app.common.util.BootUtil
import coroutine.backgroundDispatcher
import app.device.fetchDeviceId
import app.device.MeerkatReporter
import app.relink.model.RelinkData
import app.relink.model.RelinkResult
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import kotlinx.coroutines.withContext
import log.Logger

object ChannelAppFlyer {

    const val AF_STATUS_KEY = "af_status"
    const val NON_ORGANIC = "Non-organic"

    private fun formatConversationDuration(duration: Long): String {
        return "af conversation duration:$duration"
    }

    private fun formatConversationParse(deepLink: String?): String {
        return "conversation parse deepLink:$deepLink"
    }

    private fun formatConversationError(e: Exception): String {
        return "conversation parse deepLink error:$e"
    }

    private fun formatUdlParse(deepLink: String?): String {
        return "udl parse deepLink:$deepLink"
    }

    private fun formatUdlError(e: Throwable): String {
        return "report afUDL error:$e"
    }

    // Null or empty input gives null; every '$' becomes '&'.
    fun String?.sanitizeParam(): String? = this.takeIf { it.isNullOrEmpty().not() }?.replace("$", "&")

    /**
     * Returns null for a null or empty map and also when link extraction throws; otherwise it
     * returns code 0 with the URL chosen by DeepLinkParams, which may itself be null.
     */
    suspend fun resolveConversion(application: Application, startTime: Long, conversionDataMap: Map<String, Any?>?): RelinkResult? {
        // Null values are dropped so that the map fits the event parameters, and this no-verify
        // event fires even for a null or empty map, since it comes before the early return.
        val deferredParams = conversionDataMap?.filterValues { it != null }?.mapValues { it.value!! }?.toMutableMap() ?: mutableMapOf()
        Event("deferred_link_no_verify", deferredParams).trackWithoutPage()

        if (conversionDataMap == null || conversionDataMap.isEmpty()) return null

        val deviceId = fetchDeviceId()
        val duration = (System.currentTimeMillis() - startTime)
        Logger.debug("ChannelAppFlyer", msg = { formatConversationDuration(duration) })

        withContext(backgroundDispatcher()) {
            // A missing UID ends only the withContext block, so nothing is reported, but the event
            // and result below still happen.
            val afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(application) ?: return@withContext null
            MeerkatReporter.reportAppFlyer(
                appsFlyerId = afUID,
                amazonID = deviceId,
                appsFlyerParams = conversionDataMap
            )
            MeerkatReporter.relinkResponse(requestType = "appsflyer-conversion") {
                // Each entry is added inside its own runCatching, so one failing value does not
                // stop the rest; a null value is sent as the string "null".
                conversionDataMap.forEach { (key, value) ->
                    runCatching { addProperty(key, value.toString()) }
                }
            }
        }
        val eventParams = conversionDataMap
            .filterValues { it != null }
            .mapValues { it.value!! }
            .toMutableMap()
        // Unlike the logged duration, this one counts from the first launch timestamp rather than
        // from startTime.
        eventParams["duration"] = System.currentTimeMillis() - BootUtil.firstLaunchTimeStamp
        Event("deferred_link", eventParams).trackWithoutPage()
        return try {
            val deepLink = DeepLinkParams(conversionData = conversionDataMap).getDeepLink()
                .sanitizeParam()
            Logger.info("ChannelAppFlyer", msg = { formatConversationParse(deepLink) })
            RelinkResult(0, data = RelinkData(url = deepLink))
        } catch (e: Exception) {
            Logger.error("ChannelAppFlyer", msg = { formatConversationError(e) })
            null
        }
    }

    suspend fun resolveUdl(application: Application, startTime: Long, result: DeepLinkResult): RelinkResult? {
        // Any status other than FOUND returns null before anything is tracked or reported.
        if (result.status != DeepLinkResult.Status.FOUND) {
            return null
        }

        val deepLink = result.deepLink

        val deviceId = fetchDeviceId()
        Event.initialized
        // A null deep link is tracked as "unknown", and the duration is milliseconds since
        // startTime.
        Event("appsflyer_udl", mutableMapOf("deep_link" to (deepLink?.toString() ?: "unknown"), "duration" to (System.currentTimeMillis() - startTime))).trackWithoutPage()

        withContext(backgroundDispatcher()) {
            // A failure in the UID lookup or in either report is logged and swallowed, so the
            // result below is still built.
            runCatching {
                val appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(application) ?: return@withContext null
                MeerkatReporter.reportAppFlyer(
                    appsFlyerId = appsFlyerUid,
                    amazonID = deviceId,
                    appsFlyerParams = mapOf("udl_deeplink" to deepLink.toString())
                )
                MeerkatReporter.relinkResponse(requestType = "appsflyer-udl") {
                    val clickEvent = deepLink?.clickEvent ?: return@relinkResponse

                    // One runCatching wraps the whole loop, so if getString throws, the remaining
                    // keys are skipped.
                    runCatching {
                        clickEvent.keys().forEach { key ->
                            addProperty(key, clickEvent.getString(key))
                        }
                    }
                }
            }.onFailure {
                Logger.error("ChannelAppFlyer", msg = { formatUdlError(it) })
            }
        }

        val deepLinkString = DeepLinkWrapper(deepLink = deepLink!!).getDeepLink()
            .sanitizeParam()
        Logger.info("ChannelAppFlyer", msg = { formatUdlParse(deepLinkString) })
        return RelinkResult(0, data = RelinkData(url = deepLinkString))
    }
}
