/*
 * Sends every OkHttp response's URL, method, status code and whether it reached the network to
 * Analytics. If the logging step throws an exception, the exception is printed and the response is
 * still returned.
 */
package app.netlog

import apm.Analytics
import network.Configurable
import okhttp3.Interceptor
import okhttp3.Response
import service.ServiceBinding

/**
 * 网络拦截日志统计
 */
@ServiceBinding(Configurable::class)
class NetworkLogInterceptor : Interceptor, Configurable {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Logging runs only after proceed returns, so a failed call throws before anything is
        // recorded.
        val response = chain.proceed(chain.request())
        try {
            logResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    fun logResponse(response: Response) {
        // Uses the request that went over the network, and falls back to the plain request when
        // there was no network response, such as a cache hit.
        val request = response.networkResponse?.request ?: response.request
        val url = request.url
        val host = url.host
        val path = url.encodedPath
        val method = request.method
        val code = response.code
        // Only exactly 200 counts as success, so 204 or 304 are logged as failures.
        val isSuccess = code == 200
        val isNetwork = response.networkResponse != null

        val params: MutableMap<String, Any> = mutableMapOf()
        params["url"] = url.toUri().toString()
        params["host"] = host
        params["path"] = path
        params["method"] = method
        params["code"] = code
        params["isSuccess"] = isSuccess
        params["isNetwork"] = isNetwork
        Analytics.logRequest(params)
    }
}
