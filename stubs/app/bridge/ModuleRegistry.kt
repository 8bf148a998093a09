/*
 * Stand-in for the module registry of the in-house mini-program (Kama/mmp) bridge SDK, which cannot
 * be had here. It holds, per web engine, the module the app attached through BridgeHost (the last
 * one attached for an engine wins).
 */
package app.bridge

import java.util.concurrent.ConcurrentHashMap

object ModuleRegistry {
    private val modules = ConcurrentHashMap<WebEngine, StatefulObservable<*>>()

    /** The module attached for [engine], or null when none is. */
    fun getModule(engine: WebEngine): StatefulObservable<*>? = modules[engine]

    fun findModule(engine: WebEngine): StatefulObservable<*>? = modules[engine]

    internal fun register(module: StatefulObservable<*>) {
        modules[module.engine] = module
    }
}
