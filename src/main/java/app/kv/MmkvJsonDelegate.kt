/*
 * Keeps a nullable value under one MMKV key as JSON. It is parsed once at construction, served
 * from memory afterwards, and each assignment serializes it and writes it back.
 */
package app.kv

import app.common.util.JsonUtils
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import reflect.TypeUtils

/**
 * 对[MMKV]的Json委托
 * @param repo MMKV实例
 * @param key MMKV键
 * @param defaultValue 默认值
 */
class MmkvJsonDelegate<T : Any> constructor(clz: KClass<T>, private val repo: MMKV, private val key: String, defaultValue: T? = null) : ReadWriteProperty<Any?, T?> {
    private var value: T?

    init {
        // A missing, empty or unparsable stored string falls back to defaultValue, so construction
        // does not fail.
        value = try {
            val json = repo.decodeString(key)
            if (!json.isNullOrEmpty()) JsonUtils.getParser().fromJson(json, TypeUtils.toJavaType(clz)) else defaultValue
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        try {
            repo.encode(key, if (value != null) JsonUtils.toJson(value) else null)
            // The cache changes only after encode succeeds, so a failed write leaves the old value
            // in place.
            this.value = value
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
