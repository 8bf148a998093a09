package webview.bridge

import kotlin.reflect.KClass

/**
 * The answer to one native-to-page call. The bridge keeps its timeout in [setCallback] and hands
 * the page's result, read as [getKClass], to [onResult] (null when the page never answers).
 */
interface JsCallback<T : Any> {
    fun getKClass(): KClass<T>

    fun getCallback(): Runnable?

    fun setCallback(callback: Runnable?)

    fun onResult(result: T?)
}
