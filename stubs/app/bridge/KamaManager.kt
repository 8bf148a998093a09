/*
 * Stand-in for the key-value store base class of the in-house mini-program (Kama/mmp) bridge SDK,
 * which cannot be had here. The SDK asks the app's BridgeFactory for one store per repo name and
 * reads and writes its values through the typed property delegates the store hands out.
 */
package app.bridge

import kotlin.properties.ReadWriteProperty

abstract class KamaManager(val repoName: String) {
    abstract fun <T : Any> delegate(key: String, clazz: Class<T>, defaultValue: T): ReadWriteProperty<Any, T>

    fun <T : Any> preference(key: String, clazz: Class<T>, defaultValue: T): ReadWriteProperty<Any, T> =
        delegate(key, clazz, defaultValue)
}
