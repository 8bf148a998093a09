/*
 * Routes JSON messages between the page and native code in both directions. Page calls are parsed
 * on the WebView's thread, then dispatched on the main thread to the handler registered under the
 * function name, and the handler's answer is sent back with the call's callbackId. Native-to-page
 * calls get an id, a pending callback and a 15 s timeout. The page's result, or the timeout,
 * removes that callback and completes it once. The callbacks map is read and changed only inside
 * main-thread posts, so it needs no lock.
 */
package webview.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import log.Logger
import java.util.concurrent.atomic.AtomicLong

/**
 * The registry of the page's native handlers and of the pending native-to-page calls. Messages from
 * the page arrive on the WebView's thread and are handled on the main thread.
 */
class BridgeManager(private val context: Context) {
    private val handlers = LinkedHashMap<String, BridgeHandler<*>>()
    /**
     * Keyed by the generated call id, and touched only from runnables posted to main.
     */
    private val callbacks = HashMap<String, JsCallback<*>>()
    private val nextId = AtomicLong()
    private val main = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private val config = Config()
    private val pageHost = PageHost()

    var jsBridge: JsBridge? = null
        set(value) {
            field = value
            // Config.enabled mirrors whether a transport is attached, so clearing jsBridge also
            // reports the bridge disabled.
            config.enabled = value != null
        }

    class Config(internal var enabled: Boolean = false) {
        fun isEnabled(): Boolean = enabled
    }

    fun getConfig(): Config = config

    fun register(handler: BridgeHandler<*>) {
        // A second handler with the same name replaces the first.
        handlers[handler.name] = handler
    }

    fun addHandler(handler: BridgeHandler<*>) = register(handler)

    fun <T : Any> callJsWithCallBack(functionName: String, params: Any?, callback: JsCallback<T>) {
        // Ids come from a counter that only increases, for example native_1 and then native_2, so
        // two pending calls never share a key.
        val id = "native_${nextId.incrementAndGet()}"
        @Suppress("UNCHECKED_CAST")
        val timeout = Runnable { (callbacks.remove(id) as? JsCallback<T>)?.onResult(null) }
        callback.timeoutRunnable = timeout
        // The map insert, the timer and the send all happen in one main-thread post, so a fast
        // result cannot arrive before the callback is stored.
        main.post {
            callbacks[id] = callback
            main.postDelayed(timeout, CALLBACK_TIMEOUT_MS)
            jsBridge?.sendToJs(Alignment(callbackId = id, functionName = functionName, data = params))
        }
    }

    fun onNativeCall(param: String?) {
        // An unparsable or null message is dropped after the warning in parse, so the page gets no
        // error reply.
        val call = parse(param) ?: return
        main.post { dispatch(call) }
    }

    fun onNativeResult(param: String?) {
        val result = parse(param) ?: return
        main.post {
            @Suppress("UNCHECKED_CAST")
            val callBack = callbacks.remove(result.callbackId) as? JsCallback<Any> ?: return@post
            callBack.timeoutRunnable?.let { main.removeCallbacks(it) }
            val value = try {
                // A result without data, or with data that does not fit resultType, reaches
                // onResult as null, the same as a timeout.
                result.data?.let { gson.fromJson(it, callBack.resultType.java) }
            } catch (e: Exception) {
                Logger.warn(TAG) { "result of ${result.functionName} unreadable: ${e.message}" }
                null
            }
            callBack.onResult(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(call: Alignment<JsonElement>) {
        // Every reply echoes the call's callbackId and functionName, so the page can match the
        // reply to its call.
        val reply: (BridgeResponse) -> Unit = { response ->
            jsBridge?.sendJsResult(
                Alignment(call.callbackId, call.functionName, response.code, response.errMsg, response.data)
            )
        }
        val handler = handlers[call.functionName] as? BridgeHandler<Any>
        if (handler == null) {
            // A call to an unregistered name gets code -1 rather than silence.
            reply(BridgeResponse(-1, "no handler: ${call.functionName}"))
            return
        }
        val params = try {
            // Handlers without a paramClass, and calls whose params fail to parse, are still
            // handled, with null params.
            handler.paramClass?.let { cls -> call.data?.let { gson.fromJson(it, cls.java) } }
        } catch (e: Exception) {
            Logger.warn(TAG) { "params of ${call.functionName} unreadable: ${e.message}" }
            null
        }
        handler.handle(BridgeContext(context, reply, pageHost), params)
    }

    private fun parse(param: String?): Alignment<JsonElement>? = try {
        // Gson gives null for a null or empty string, and the whole message then counts as
        // unreadable. JSON nulls in single fields become Kotlin nulls.
        val json: JsonObject? = gson.fromJson(param, JsonObject::class.java)
        json?.let {
            Alignment(
                callbackId = it.get("callbackId")?.takeUnless { e -> e.isJsonNull }?.asString,
                functionName = it.get("functionName")?.takeUnless { e -> e.isJsonNull }?.asString,
                code = it.get("code")?.takeUnless { e -> e.isJsonNull }?.asInt,
                msg = it.get("msg")?.takeUnless { e -> e.isJsonNull }?.asString,
                data = it.get("data")?.takeUnless { e -> e.isJsonNull }
            )
        }
    } catch (e: Exception) {
        Logger.warn(TAG) { "bridge message unreadable: ${e.message}" }
        null
    }

    companion object {
        private const val TAG = "BridgeManager"
        private const val CALLBACK_TIMEOUT_MS = 15_000L
    }
}
