/*
 * Extension functions on JsonRequester that fetch a response string and turn it into T with the
 * requester's gson. The type is captured through an anonymous TypeToken, so generic arguments are
 * kept. getJsonBare makes no request and only parses a string the caller already has.
 * postJsonWithBody is the one variant that calls post and passes data as a separate JSON body.
 */
package account.net

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * 网络请求扩展函数
 */

inline fun <reified T: Any?> JsonRequester.getJson(
    url: String,
    params: Map<String, Any>? = emptyMap(),
    headers: Map<String, String>? = emptyMap()
): T? {
    // 此处不传递 headers
    val json = this.get(
        url = url,
        params = params
    )
    // The TypeToken subclass keeps the full generic type, such as List<Foo>, which a plain class
    // literal would erase to List.
    return gson.fromJson(json, object : TypeToken<T>() {}.type)
}

inline fun <reified T: Any?> JsonRequester.getJsonBare(
    json: String?
): T? {
    return gson.fromJson(json, object : TypeToken<T>() {}.type)
}

inline fun <reified T: Any?> JsonRequester.postJson(
    url: String,
    params: Map<String, Any>? = emptyMap(),
    headers: Map<String, String>? = emptyMap()
): T? {
    val json = this.get(
        url = url,
        params = params,
        header = headers
    )
    return gson.fromJson(json, object : TypeToken<T>() {}.type)
}

/**
 * Unlike postJson, sends data as a JSON body through post instead of get.
 */
inline fun <reified T: Any?> JsonRequester.postJsonWithBody(
    url: String,
    params: Map<String, Any>? = emptyMap(),
    data: JsonObject = JsonObject(),
    headers: Map<String, String>? = emptyMap()
): T? {
    val responseJson = this.post(
        url = url,
        params = params,
        data = data,
        header = headers
    )
    return gson.fromJson(responseJson, object : TypeToken<T>() {}.type)
}
