/*
 * Turns OkHttp request and connection data into telemetry events named by the constants below.
 * Host and encoded path always come from the request URL. The connect and HTTP reports go through
 * Telemetry.track and are therefore sampled. Host fallback is sent straight to the tracker on
 * every call.
 */
package app.telemetry

import tracking.AnalyticsHub
import dns.ResolveStrategy
import net.ixredor.ConnectionInfo
import okhttp3.Request
import okhttp3.Response

/**
 * http 请求开始
 */
const val HTTP_START_EVENT = "rd_http_start"

/**
 * 用于记录一次完整 http 请求的结果
 */
const val HTTP_RESULT_EVENT = "rd_http_result"

/**
 * 域名回退
 */
const val HOST_FALLBACK_EVENT = "rd_host_fallback"

/**
 * 用于记录一次完整 http 连接的开始
 */
const val CONNECT_START_EVENT = "rd_connect_start"

/**
 * 用于记录一次完整 http 连接的耗时
 */
const val CONNECT_END_EVENT = "rd_connect_end"

/**
 * Because the defaulted proxy comes before required parameters, a caller that omits proxy must
 * pass remoteAddress and duration by name.
 */
fun reportConnectEnd(
    request: Request,
    proxy: String? = null,
    remoteAddress: String,
    duration: Long
) {
    Telemetry.track(
        CONNECT_END_EVENT, mutableMapOf(
            "host" to request.url.host,
            "path" to request.url.encodedPath,
            "proxy" to proxy,
            "remote_address" to remoteAddress,
            "duration" to duration
        )
    )
}

fun reportConnectStart(
    request: Request,
    proxy: String? = null,
) {
    Telemetry.track(
        CONNECT_START_EVENT, mutableMapOf(
            "host" to request.url.host,
            "path" to request.url.encodedPath,
            "proxy" to proxy,
        )
    )
}

fun reportHostFallback(host: String) {
    // 不经采样，直接上报
    AnalyticsHub.tracker().track(
        HOST_FALLBACK_EVENT, mutableMapOf(
            "reason" to "3",
            "host" to host,
        )
    )
}

fun reportHttpResult(
    request: Request,
    duration: Long,
    resolveStrategy: ResolveStrategy?,
    response: Response?,
    connectionInfo: ConnectionInfo?,
    exception: Exception?
) {
    // use_ip is "1" when the resolve strategy is USE_IP or the connection reports IP use, and "2"
    // otherwise. A 404 with no exception traces to result "failure", error_code 404 and error_msg
    // taken from the response message. A null response also counts as failure. When an exception
    // is present, its message takes priority for error_msg.
    val params = mutableMapOf<String, Any?>(
        "host" to request.url.host,
        "path" to request.url.encodedPath,
        "use_ip" to if (resolveStrategy == ResolveStrategy.USE_IP || connectionInfo?.isUseIp() == true) "1" else "2",
        "result" to if (exception != null || response?.isSuccessful != true) "failure" else "success",
        "error_code" to response?.code,
        "error_msg" to (exception?.message ?: response?.message),
        "duration" to duration,
        "trace_id" to response?.header("trace_id"),
        "exception_type" to exception?.javaClass?.name
    )
    // The connection's parameters are merged last, so any key they share with the base map
    // overwrites the base value.
    if (connectionInfo != null) {
        params.putAll(connectionInfo.toParams())
    }
    Telemetry.track(
        HTTP_RESULT_EVENT, params
    )
}

fun reportHttpStart(
    request: Request,
    resolveStrategy: ResolveStrategy?,
) {
    // Only the resolve strategy decides use_ip here, because no connection info exists yet at
    // request start.
    Telemetry.track(
        HTTP_START_EVENT, mutableMapOf(
            "host" to request.url.host,
            "path" to request.url.encodedPath,
            "use_ip" to if (resolveStrategy == ResolveStrategy.USE_IP) "1" else "2",
        )
    )
}
