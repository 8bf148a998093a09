/*
 * Stores a Boolean, String, Int, Long, Float or Double under one MMKV key, choosing the MMKV call
 * by the KClass passed in. The value is read once in init and cached. getValue returns the cache,
 * and setValue replaces it and writes through with the encode overload for the same type. An
 * unsupported type throws IllegalStateException at construction.
 */
package kv

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class PrimitiveMmkvDelegate<T :Any> (
    val type:KClass<T>,
    val repo :MMKV,
    val key:String,
    defaultValue: T? = null
): ReadWriteProperty<Any?, T> {
    var value :T

    init {
       // A null or mistyped defaultValue falls back to false, "", 0, 0L, 0f or 0.0. With no
       // default, an unset Long key reads as 0L.
       val realValue = when(type) {
           Boolean::class -> {
               repo.decodeBool(key, defaultValue as? Boolean ?: false)
           }

           String::class -> {
               repo.decodeString(key, defaultValue as? String ?: "")
           }

           Int::class -> {
               repo.decodeInt(key, defaultValue as? Int ?:0)
           }

           Long::class -> {
               repo.decodeLong(key, defaultValue as? Long ?:0)
           }

           Float::class -> {
               repo.decodeFloat(key, defaultValue as? Float ?:0f)
           }

           Double::class -> {
               repo.decodeDouble(key, defaultValue as? Double? ?:0.0)
           }
           else -> {
               throw IllegalStateException("Type:${type.simpleName} not supported by MMKV")
           }
       }
        // This unchecked cast is sound only when T is the class held in type, since each branch
        // decodes exactly that type.
        value = realValue as T
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The cache is updated before the matching encode branch runs. If the value's class
        // differs from type, the cast there throws after the cache has already changed.
        this.value = value
        when(type) {
            Boolean::class -> {
                repo.encode(key, value as Boolean)
            }

            String::class -> {
                repo.encode(key, value as String)
            }

            Int::class -> {
                repo.encode(key, value as Int)
            }

            Long::class -> {
                repo.encode(key, value as Long)
            }

            Float::class -> {
                repo.encode(key, value as Float)
            }

            Double::class -> {
                repo.encode(key, value as Double)
            }
            else -> {
                throw IllegalStateException("Type:${type.simpleName} not supported by MMKV")
            }
        }
    }
}
