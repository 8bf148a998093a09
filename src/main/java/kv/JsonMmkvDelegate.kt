/*
 * Backs a nullable property with a JSON string under one MMKV key. The stored value is decoded
 * once in init and cached, getValue returns the cache, and setValue writes the JSON and then
 * updates the cache. Decoding uses the Type given to the primary constructor, so a full generic
 * type yields typed elements.
 */
package kv

import app.common.util.JsonUtils
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class JsonMmkvDelegate<T : Any>(
    type: Type,
    val repo: MMKV,
    val key: String,
    defaultValue: T? = null
) : ReadWriteProperty<Any?, T?> {
    /** Reads with the bare class (a generic model's type arguments are lost). */
    constructor(clz: KClass<T>, repo: MMKV, key: String, defaultValue: T? = null) : this(clz.java as Type, repo, key, defaultValue)

    var value: T?

    init {
        // A missing or empty string, or any exception while decoding (for example malformed JSON),
        // leaves the property at defaultValue.
        value = try {
            val jsonStr = repo.decodeString(key)
            if (jsonStr.isNullOrEmpty()) {
                // 如果读取不到数据
                defaultValue
            } else {
                // 尝试将json从mmkv中转换为realType
                // 只有在type = clz.java时，才能正确的保存Model，否则write时会全部转换为LinkedTreeMap
                JsonUtils.gson().fromJson<T>(jsonStr, type)
            }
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
            repo.run {
                // A null value is passed to encode as a null string rather than serialized.
                encode(key, if (value == null) null else JsonUtils.toJson(value))
            }
            // This runs only after encode succeeds. If toJson or encode throws, the exception is
            // logged and the cache keeps its old value.
            this.value = value
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
