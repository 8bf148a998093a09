package kv

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A string set kept in MMKV under [key]; it reads as empty until one is written. */
class StringSetDelegate(private val repo: MMKV, private val key: String) : ReadWriteProperty<Any?, Set<String>> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Set<String> =
        repo.decodeStringSet(key, emptySet()) ?: emptySet()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Set<String>) {
        repo.encode(key, value)
    }
}
