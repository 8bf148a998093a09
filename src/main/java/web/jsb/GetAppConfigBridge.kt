/*
 * Answers "getAppCommonConfig" by looking up the requested keys in the "common_config" entry and
 * returning the ones found as a JSON object. Every path reports a start event, then one result
 * event with a status and the elapsed time, then one response. The response code is 0 on success
 * and -1 for missing params, empty keys or no match. Timing uses elapsedRealtime, so wall-clock
 * changes do not skew the duration.
 */
package web.jsb

import android.os.SystemClock
import app.analytics.Event
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelneren.moss.common.util.tryOrNull
import config.ConfigManager
import log.Logger
import org.json.JSONObject
import web.jsb.params.AppConfigParams
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import webview.bridge.BridgeResponse

/**
 * Get App common config ("getAppCommonConfig").
 */
class GetAppConfigBridge : BridgeHandler<AppConfigParams> {
    override val name = "getAppCommonConfig"

    override fun needCheck() = false

    override val paramClass = AppConfigParams::class

    override fun handle(context: BridgeContext, params: AppConfigParams?) {
        val now = SystemClock.elapsedRealtime()
        reportStart(params)

        if (params == null) {
            reportResult(-1, "params parse error", now)
            context.respond(BridgeResponse(-1, "params parse error"))
            return
        }

        // A null keys list is treated like an empty one and rejected the same way.
        val keys = params.keys ?: listOf()
        if (keys.isEmpty()) {
            reportResult(-1, "keys is empty", now)
            context.respond(BridgeResponse(-1, "keys is empty"))
            return
        }

        val result = JSONObject()

        val configEntry = ConfigManager.getConfig("common_config")
        // For a missing key, opt returns null, and JSONObject.put with a null value stores
        // nothing. The result therefore holds only existing keys: asking for a and b when only a
        // is set yields just a. A missing config entry leaves the result empty, which leads to the
        // "no config found" path.
        configEntry?.json?.let { json ->
            keys.forEach { key ->
                result.put(key, json.opt(key))
            }
        }

        if (result.length() > 0) {
            Logger.d(TAG) { logParams(keys, result) }
            reportResult(0, "result keys:${result.names()?.toString()}", now)
            // If converting to a Gson JsonObject throws, the response still has code 0 but carries
            // null data.
            context.respond(BridgeResponse(0, data = tryOrNull { result.toJsonObject() }))
        } else {
            Logger.d(TAG) { logParams(keys, result) }
            reportResult(-1, "no config found", now)
            context.respond(BridgeResponse(-1))
        }
    }

    private companion object {
        const val TAG = "GetAppConfigBridge"

        fun logParams(
            params: List<String>?,
            data: JSONObject?,
        ): String {
            return "param:$params result:$data"
        }

        fun JSONObject.toJsonObject(): JsonObject? {
            return JsonParser.parseString(this.toString()).asJsonObject
        }
    }

    private fun reportStart(params: AppConfigParams?) {
        tryOrNull {
            Event("rd_get_app_config_start", mutableMapOf(
                "keys" to (params?.keys?.toString() ?: "")
            )).trackWithoutPage()
        }
    }

    private fun reportResult(
        errCode: Int,
        errMsg: String,
        startTime: Long,
    ) {
        tryOrNull {
            Event("rd_get_app_config_result", mutableMapOf(
                "status" to errCode,
                "errMsg" to errMsg,
                "duration" to SystemClock.elapsedRealtime() - startTime
            )).trackWithoutPage()
        }
    }
}
