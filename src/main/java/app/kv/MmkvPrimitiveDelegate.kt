/*
 * Keeps a Boolean, String, Int, Long, Float or Double under one MMKV key. It reads the value once
 * at construction and writes it through on every assignment. The type argument picks the matching
 * decode and encode calls, because MMKV has a separate method for each primitive type.
 */
package app.kv

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * 属性委托，使代理支持[MMKV]存取的数据类型，值存在时立即保存到[MMKV]。
 * @param T 类型必须支持 MMKV 存取的数据，其他类型的数据请转换成String使用。<br></br>
 * @param repo MMKV实例
 * @param key MMKV键
 * @param defaultValue 默认值
 */
class MmkvPrimitiveDelegate<T : Any> constructor(
    private val type: KClass<T>,
    private val repo: MMKV,
    private val key: String,
    defaultValue: T? = null,
) : ReadWriteProperty<Any?, T> {
    private var value: T

    init {
        // A null defaultValue becomes the type's zero value, so create<Int>(repo, "count") yields
        // 0 when the key is absent, and a String yields an empty string. Any other type throws
        // here.
        value = when (type) {
            Boolean::class -> repo.decodeBool(key, defaultValue as? Boolean ?: false)
            String::class -> repo.decodeString(key, defaultValue as? String ?: "")
            Int::class -> repo.decodeInt(key, defaultValue as? Int ?: 0)
            Long::class -> repo.decodeLong(key, defaultValue as? Long ?: 0L)
            Float::class -> repo.decodeFloat(key, defaultValue as? Float ?: 0F)
            Double::class -> repo.decodeDouble(key, defaultValue as? Double ?: 0.0)
            else -> throw IllegalStateException("Type:${type.simpleName} not supported by MMKV")
        } as T
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The cache changes before the write, so getValue already returns the new value even if
        // encode throws.
        this.value = value
        when (type) {
            Boolean::class -> repo.encode(key, value as Boolean)
            String::class -> repo.encode(key, value as String)
            Int::class -> repo.encode(key, value as Int)
            Long::class -> repo.encode(key, value as Long)
            Float::class -> repo.encode(key, value as Float)
            Double::class -> repo.encode(key, value as Double)
            else -> throw IllegalStateException("Type:${this.type.simpleName} not supported by MMKV")
        }
    }
}
