/*
 * Keeps a nullable Parcelable under one MMKV key. It is decoded once at construction, with
 * defaultValue as the fallback, and then served from a cache.
 */
package kv

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class ParcelableMmkvDelegate<T : Parcelable> (
    clz: KClass<T>,
    val repo:MMKV,
    val key:String,
    defaultValue:T? = null
): ReadWriteProperty<Any?, T?> {
    var value:T?

    init {
        value = repo.decodeParcelable(key, clz.java, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // The cache is replaced before encoding, so it changes even if encode throws.
        this.value = value
        repo.encode(key, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return value
    }
}
