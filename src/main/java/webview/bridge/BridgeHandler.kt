package webview.bridge

import kotlin.reflect.KClass

/**
 * One native function the page can call by [name]; the call's params are read as [paramClass]
 * (none when null).
 */
interface BridgeHandler<T> {
    val name: String

    val paramClass: KClass<*>? get() = null

    /** Whether the call is only for checked pages. */
    fun needCheck(): Boolean = true

    fun handle(ctx: BridgeContext, params: T?)
}
