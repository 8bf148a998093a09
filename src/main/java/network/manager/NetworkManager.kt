package network.manager

import android.content.res.Resources
import android.util.Log
import api.ApiError
import app.AppContext
import app.dns.HttpDnsManager
import app.network.sign.SignErrorInterceptor
import app.dns.StrategyDnsResolver
import app.telemetry.reportHttpResult
import app.telemetry.reportHttpStart
import app.common.util.JsonUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import log.Logger
import network.Configurable
import network.request.RequestConfig
import network.result.ApiResult
import net.ixredor.NetworkMetricsBuilder
import okhttp3.Call as HttpCall
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Handshake
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import request.core.ObjectCache
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import service.ServiceLocator
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The app's one HTTP client and the calls made on it.
 *
 * The server's base address is a setting, read on every call: the system property
 * [SERVER_URL_PROPERTY], else the value stored under [SERVER_URL_KEY] in the MMKV store
 * [STORE_ID]. Runs and tests on this machine point it at the backend stand-in.
 */
object NetworkManager {

    private const val TAG = "NetworkManager"

    const val SERVER_URL_PROPERTY = "moss.server.url"
    const val STORE_ID = "NetworkManager"
    const val SERVER_URL_KEY = "server_url"

    /** Local error code of a request that threw before a reply could be parsed. */
    const val ERROR_REQUEST_FAILED = -9528

    private const val TIMEOUT_SECONDS = 15L

    val gson: Gson
        get() = JsonUtils.gson()

    val config = Config()

    /** Base address of the server, without a trailing slash; "" when no address is set. */
    val domain: String
        get() = (System.getProperty(SERVER_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: storedServerUrl())
            .orEmpty().trimEnd('/')

    /** Parses reply text with the app's Gson; empty text gives null. */
    val responseParser: ObjectCache = object : ObjectCache {
        override fun <T> getObject(url: String?, type: Type): T? =
            if (url.isNullOrEmpty()) null else gson.fromJson<T>(url, type)
    }

    /** The DNS setting the client's resolver follows (strategy and IPs per host). */
    val httpDnsManager = HttpDnsManager()

    /**
     * The client every call goes through, with the app's interceptors, DNS and HTTP telemetry. First
     * the [SignErrorInterceptor], so that nothing is sent while the sign check has failed; then the
     * app's interceptors, the [Configurable]s bound with @ServiceBinding, in binding order.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(SignErrorInterceptor())
            .addInterceptor(RequestConfigInterceptor())
            .apply { ServiceLocator.getAll(Configurable::class.java).forEach { addInterceptor(it) } }
            .dns(StrategyDnsResolver(httpDnsManager))
            .eventListenerFactory { TelemetryListener() }
            .build()
    }

    @Volatile
    private var service: Pair<String, HttpService>? = null

    /** Calls to the app's server; rebuilt when the base address changes. */
    val httpService: HttpService
        get() {
            val base = baseUrl()
            service?.let { (url, current) -> if (url == base) return current }
            return Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(HttpService::class.java)
                .also { service = base to it }
        }

    /** Calls to the attribution report service, which sits on the same server. */
    val relinkService: HttpService
        get() = httpService

    /** A client without the app's interceptors, for downloads from other hosts. */
    fun createEmptyClient(): OkHttpClient = OkHttpClient.Builder().build()

    /** Logs a request that threw; [config] is the request's own settings, if it had any. */
    fun handleError(e: Throwable, url: String, config: RequestConfig?) {
        Logger.error(TAG, e) { "request failed url:$url config:$config" }
    }

    inline fun <reified T> get(
        path: String,
        params: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
    ): ApiResult<T> = execute(path, object : TypeToken<ApiResult<T>>() {}.type) {
        httpService.get(path, params.toQuery(), headers.orEmpty(), null)
    }

    inline fun <reified T> postJson(
        url: String,
        body: JsonObject,
        params: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
    ): ApiResult<T> = execute(url, object : TypeToken<ApiResult<T>>() {}.type) {
        httpService.postJson(url, params.toQuery(), body, headers.orEmpty(), null)
    }

    /** Posts [extraData] as the JSON body. */
    inline fun <reified T> post(
        path: String,
        extraData: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
    ): ApiResult<T> = postJson(path, JsonUtils.jsonObjectOf(*extraData.orEmpty().toList().toTypedArray()), null, headers)

    inline fun <reified T> postMultiPart(
        url: String,
        body: Map<String, RequestBody>,
        parts: Array<MultipartBody.Part>,
    ): ApiResult<T> = execute(url, object : TypeToken<ApiResult<T>>() {}.type) {
        httpService.postMultiPart(url, body, parts.toList())
    }

    /** GET whose reply is handed back whole, its body parsed as [T] (a String body stays text). */
    inline fun <reified T> getJson(
        url: String,
        params: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
    ): HttpResult<T>? = raw(url) { httpService.get(url, params.toQuery(), headers.orEmpty(), null) }
        ?.let {
            val body = if (T::class == String::class) it.body as T? else try {
                responseParser.getObject<T>(it.body, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                null
            }
            HttpResult(it.code, body)
        }

    fun getJsonRaw(url: String, params: Map<String, Any?>? = null, headers: Map<String, String>? = null): HttpResult<String>? =
        raw(url) { httpService.get(url, params.toQuery(), headers.orEmpty(), null) }

    fun putJsonRaw(url: String, params: Map<String, Any?>? = null, headers: Map<String, String>? = null): HttpResult<String>? =
        raw(url) { httpService.put(url, params.toQuery(), headers.orEmpty(), null) }

    /** POST of [body] as JSON whose reply is handed back as it came. */
    fun postJsonRaw(url: String, body: JsonObject, params: Map<String, Any?>? = null, headers: Map<String, String>? = null): HttpResult<String>? =
        raw(url) { httpService.postJson(url, params.toQuery(), body, headers.orEmpty(), null) }

    /**
     * Runs [call] and parses the reply (an error status's body too, so the server's own code and
     * message reach the caller). A request that throws gives code [ERROR_REQUEST_FAILED] with the
     * exception attached; a reply that is not the envelope gives the HTTP status as the code.
     */
    fun <T> execute(url: String, type: Type, call: () -> Call<String>): ApiResult<T> {
        return try {
            val response = call().execute()
            val text = response.body() ?: response.errorBody()?.string()
            val parsed = try {
                responseParser.getObject<ApiResult<T>>(text, type)
            } catch (e: Exception) {
                null
            }
            when {
                parsed?.error != null -> parsed
                else -> ApiResult<T>(ApiError(response.code(), response.message()), null)
            }.also { if (!it.isSuccess) config.reportError(url, it.error?.message.orEmpty(), null) }
        } catch (e: Exception) {
            handleError(e, url, null)
            ApiResult<T>(ApiError(ERROR_REQUEST_FAILED, e.message), null).apply { exception = e }
        }
    }

    fun raw(url: String, call: () -> Call<String>): HttpResult<String>? {
        return try {
            val response = call().execute()
            HttpResult(response.code(), response.body() ?: response.errorBody()?.string())
        } catch (e: Exception) {
            handleError(e, url, null)
            null
        }
    }

    fun Map<String, Any?>?.toQuery(): Map<String, String> =
        orEmpty().filterValues { it != null }.mapValues { it.value.toString() }

    private fun baseUrl(): String {
        val base = domain
        check(base.isNotEmpty()) { "No server address: set the system property $SERVER_URL_PROPERTY or MMKV $STORE_ID/$SERVER_URL_KEY" }
        return "$base/"
    }

    private fun storedServerUrl(): String? = try {
        MMKV.mmkvWithID(STORE_ID, MMKV.MULTI_PROCESS_MODE).decodeString(SERVER_URL_KEY, null)
    } catch (e: Throwable) {
        null
    }

    /** Applies a request's [RequestConfig] timeouts, when it asks for them. */
    private class RequestConfigInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val config = chain.request().tag(RequestConfig::class.java)
            if (config == null || !config.applyTimeouts) {
                return chain.proceed(chain.request())
            }
            return chain
                .withConnectTimeout(config.connectTimeoutMillis.toInt(), TimeUnit.MILLISECONDS)
                .withReadTimeout(config.readTimeoutMillis.toInt(), TimeUnit.MILLISECONDS)
                .withWriteTimeout(config.writeTimeoutMillis.toInt(), TimeUnit.MILLISECONDS)
                .proceed(chain.request())
        }
    }

    /**
     * Follows one call through its phases into a [NetworkMetricsBuilder] and reports its start and
     * its result (app.telemetry, sampled).
     */
    private class TelemetryListener : EventListener() {
        private val metrics = NetworkMetricsBuilder()
        private var startTime = 0L
        private var response: Response? = null

        private fun now() = System.currentTimeMillis()

        override fun callStart(call: HttpCall) {
            startTime = now()
            val request = call.request()
            metrics.setRequest(request.header("trace_id").orEmpty(), request.url.toString(), request.method)
            reportHttpStart(request, httpDnsManager.getStrategy())
        }

        override fun dnsStart(call: HttpCall, domainName: String) {
            metrics.setDnsTimes(dnsStartTime = now())
        }

        override fun dnsEnd(call: HttpCall, domainName: String, inetAddressList: List<InetAddress>) {
            metrics.setDnsTimes(dnsEndTime = now())
            metrics.setAddressInfo(addresses = inetAddressList)
        }

        override fun connectStart(call: HttpCall, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            metrics.setAddressInfo(connectStartTime = now())
            metrics.setConnectInfo(tcpStartTime = now(), remoteAddress = inetSocketAddress)
            metrics.setProxyInfo(proxy.toString())
        }

        override fun secureConnectEnd(call: HttpCall, handshake: Handshake?) {
            handshake?.let { metrics.setStatusInfo(tlsVersion = it.tlsVersion.javaName) }
        }

        override fun connectEnd(call: HttpCall, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
            metrics.setAddressInfo(connectEndTime = now())
            metrics.setConnectInfo(tcpEndTime = now())
        }

        override fun connectionAcquired(call: HttpCall, connection: Connection) {
            metrics.setConnectInfo(remoteAddress = connection.route().socketAddress)
            metrics.setStatusInfo(protocolVersion = connection.protocol().toString())
        }

        override fun requestHeadersStart(call: HttpCall) {
            metrics.setSendTimes(sendStartTime = now())
        }

        override fun requestBodyEnd(call: HttpCall, byteCount: Long) {
            metrics.setSendTimes(sendEndTime = now())
        }

        override fun responseHeadersStart(call: HttpCall) {
            metrics.setResponseInfo(headerStartTime = now())
        }

        override fun responseHeadersEnd(call: HttpCall, response: Response) {
            this.response = response
            metrics.setResponseInfo(responseCode = response.code, responseMessage = response.message, headerEndTime = now())
            metrics.setStatusInfo(statusCode = response.code)
        }

        override fun responseBodyStart(call: HttpCall) {
            metrics.setBodyTimes(responseStartTime = now())
        }

        override fun responseBodyEnd(call: HttpCall, byteCount: Long) {
            metrics.setBodyTimes(responseEndTime = now())
        }

        override fun callEnd(call: HttpCall) {
            reportHttpResult(call.request(), now() - startTime, httpDnsManager.getStrategy(), response, metrics.build(), null)
        }

        override fun callFailed(call: HttpCall, ioe: IOException) {
            metrics.setError(ioe, ioe.message)
            reportHttpResult(call.request(), now() - startTime, httpDnsManager.getStrategy(), response, metrics.build(), ioe)
        }
    }

    /** What the network layer tells the rest of the app, and where it reports failures. */
    class Config internal constructor() {

        /** The device's language and region, as the server and the attribution reports take them. */
        val settings: Map<String, Any?>
            get() = mapOf(
                "sys_language" to Locale.getDefault().language,
                "sys_region" to Locale.getDefault().country,
            )

        /** Parameters that describe this client, handed to web pages that call the server themselves. */
        val commonParams: Map<String, String>
            get() {
                val metrics = try {
                    Resources.getSystem().displayMetrics
                } catch (e: Throwable) {
                    null
                }
                return mapOf(
                    "app_id" to AppContext.info.appId(),
                    "version_name" to AppContext.info.versionName(),
                    "channel" to AppContext.info.channel(),
                    "device_id" to AppContext.info.deviceId(),
                    "platform" to "android",
                    "os_version" to android.os.Build.VERSION.RELEASE.orEmpty(),
                    "sys_language" to Locale.getDefault().language,
                    "sys_region" to Locale.getDefault().country,
                    "resolution" to (metrics?.let { "${it.widthPixels}x${it.heightPixels}" } ?: ""),
                )
            }

        /** [level] is an android.util.Log priority. */
        fun log(level: Int, tag: String, msg: String) {
            when {
                level >= Log.ERROR -> Logger.e(tag) { msg }
                level == Log.WARN -> Logger.w(tag) { msg }
                level == Log.INFO -> Logger.i(tag) { msg }
                else -> Logger.d(tag) { msg }
            }
        }

        /** A reply that came back with an error code. */
        fun reportError(url: String, message: String, config: RequestConfig? = null) {
            Logger.w(TAG) { "api error url:$url message:$message config:$config" }
        }
    }
}
