package webview.bridge

import kotlin.reflect.KClass

/**
 * The answer to one native-to-page call. The bridge keeps its timeout in [timeoutRunnable] and
 * hands the page's result, read as [resultType], to [onResult] (null when the page never answers).
 */
interface JsCallback<T : Any> {
    val resultType: KClass<T>

    var timeoutRunnable: Runnable?

    fun onResult(result: T?)
}
