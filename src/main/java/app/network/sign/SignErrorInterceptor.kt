/*
 * Acts as an OkHttp interceptor that fails every request with an IOException before it is sent
 * while SignManager reports a sign error, and otherwise passes the request on unchanged.
 */
package app.network.sign

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import app.sign.SignManager

/**
 * 签名异常时拒绝发出请求
 */
class SignErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (SignManager.hasSignError()) {
            throw IOException("sign error")
        }
        return chain.proceed(chain.request())
    }
}
