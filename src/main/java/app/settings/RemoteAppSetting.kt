/*
 * Answers every call on an AppSetting proxy through invoke, with no class implementing AppSetting.
 * A one-argument update call swaps in the new remote JSON and empties the cache of parsed values.
 * Each later getter call parses its key again and caches the result until the next update.
 */
package app.settings

import app.common.util.JsonUtils
import com.pelneren.moss.business.setting.api.bean.AppSetting
import log.Logger
import org.json.JSONObject
import setting.ConfigItem
import setting.ConfigProvider
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads [AppSetting] from the latest remote settings (the common_config JSON object). A member whose
 * @ConfigItem key the server sent is parsed from it with Gson to the member's type; else its
 * @ConfigProvider gives the value, else the interface's own default, else the @ConfigItem default.
 */
internal class RemoteAppSetting private constructor() : InvocationHandler {
    /**
     * Volatile so an update made on one thread is seen by getter calls on other threads.
     */
    @Volatile
    private var remote = JSONObject()
    /**
     * Keyed by ConfigItem key. A ConcurrentHashMap cannot hold null, so keys that are absent or
     * fail to parse are looked up again on every call.
     */
    private val parsed = ConcurrentHashMap<String, Any>()

    val setting: AppSetting = Proxy.newProxyInstance(
        AppSetting::class.java.classLoader, arrayOf(AppSetting::class.java), this
    ) as AppSetting

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        // Object's own methods are answered here by identity; otherwise they would reach the
        // config lookup and return null.
        if (method.declaringClass == Any::class.java) {
            return when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                else -> "AppSetting$remote"
            }
        }
        // Matches any method named update with one argument. A non-JSONObject argument leaves an
        // empty object, so every member falls back.
        if (method.name == "update" && args?.size == 1) {
            remote = args[0] as? JSONObject ?: JSONObject()
            parsed.clear()
            return null
        }
        val item = method.getAnnotation(ConfigItem::class.java)
            ?: return if (method.isDefault) InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray())) else null
        fromRemote(item.key, method)?.let { return it }
        method.getAnnotation(ConfigProvider::class.java)?.let { provider ->
            try {
                // A new provider instance is built on each call, and its value is never cached.
                return provider.provider.java.getDeclaredConstructor().newInstance().provide()
            } catch (e: Exception) {
                Logger.warn(TAG) { "provider of ${item.key} failed: $e" }
            }
        }
        if (method.isDefault) return InvocationHandler.invokeDefault(proxy, method)
        return when (method.returnType) {
            java.lang.Boolean.TYPE -> item.defaultBoolean
            Integer.TYPE -> item.defaultInt
            java.lang.Double.TYPE -> item.defaultDouble
            String::class.java -> item.defaultString
            List::class.java -> emptyList<Any>()
            else -> null
        }
    }

    private fun fromRemote(key: String, method: Method): Any? {
        parsed[key]?.let { return it }
        val raw = remote.opt(key)
        if (raw == null || raw == JSONObject.NULL) return null
        // A JSON string for a String member is returned raw, without going through Gson.
        if (raw is String && method.returnType == String::class.java) return raw
        return try {
            JsonUtils.gson().fromJson<Any>(raw.toString(), method.genericReturnType)?.also { parsed[key] = it }
        } catch (e: Exception) {
            Logger.warn(TAG) { "bad value for $key: $e" }
            null
        }
    }

    companion object {
        private const val TAG = "RemoteAppSetting"

        /**
         * Each call makes its own handler, so each proxy holds separate remote state.
         */
        fun create(): AppSetting = RemoteAppSetting().setting
    }
}
