/*
 * Builds property delegates that keep a value under one MMKV key, picking the delegate from the
 * reified type. Primitives and String go to MmkvPrimitiveDelegate, and Parcelable types go to
 * MmkvJsonDelegate, which stores them as JSON.
 */
package app.kv

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty

/**
 * 创建[MMKV]委托的实例
 */
interface MmkvDelegates {
    companion object DelegateFactory {
        inline fun <reified T : Any> create(repo: MMKV, key: String, defaultValue: T? = null): ReadWriteProperty<Any?, T> {
            // T is reified, so this check runs against the real class at the call site, and an
            // unsupported type such as List throws when the delegate is created, not on first
            // access.
            val delegate = when (T::class) {
                Boolean::class -> MmkvPrimitiveDelegate(Boolean::class, repo, key, defaultValue as? Boolean)
                String::class -> MmkvPrimitiveDelegate(String::class, repo, key, defaultValue as? String)
                Int::class -> MmkvPrimitiveDelegate(Int::class, repo, key, defaultValue as? Int)
                Long::class -> MmkvPrimitiveDelegate(Long::class, repo, key, defaultValue as? Long)
                Float::class -> MmkvPrimitiveDelegate(Float::class, repo, key, defaultValue as? Float)
                Double::class -> MmkvPrimitiveDelegate(Double::class, repo, key, defaultValue as? Double)
                else -> throw IllegalStateException("Type:${T::class.simpleName} not supported by MMKV")
            }
            return delegate as ReadWriteProperty<Any?, T>
        }

        inline fun <reified T : Parcelable> createParcelable(repo: MMKV, key: String, defaultValue: T? = null): ReadWriteProperty<Any?, T?> {
            return MmkvJsonDelegate(T::class, repo, key, defaultValue)
        }
    }
}
