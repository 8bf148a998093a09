/*
 * A KamaManager whose storage is the MMKV instance named after the repo. Every property delegate
 * it hands out reads and writes that instance through MmkvDelegates.
 */
package app.init

import app.bridge.KamaManager
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kv.MmkvDelegates

class MmkvRepo(repoName: String) : KamaManager(repoName) {
    /**
     * The MMKV id is the repo name itself, so two MmkvRepo objects built with the same name use
     * the same storage.
     */
    val mmkv = MMKV.mmkvWithID(repoName)
    override fun <T : Any> delegate(
        key: String, clazz: Class<T>, defaultValue: T
    ): ReadWriteProperty<Any, T> {
        return MmkvDelegates.createTypedDelegate(mmkv, key, clazz, defaultValue)
    }
}
