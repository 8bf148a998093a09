/*
 * Builds MMKV-backed property delegates. createDelegate and Json return JSON-backed nullable
 * delegates, and createTypedDelegate and createInferredDelegate return a PrimitiveMmkvDelegate for
 * Boolean, String, Int, Long, Float or Double. createStringSetDelegate wraps StringSetDelegate.
 * The two extension functions at the end are shortcuts on an MMKV instance that call into the
 * companion. Use Json rather than createDelegate when T has type arguments.
 */
package kv

import com.tencent.mmkv.MMKV
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty

/**
 * 基于mmkv 实现的 property delegate
 */

 interface MmkvDelegates {
     companion object {
         /**
          * 根据类型，生成property delegate
          */
          inline fun <reified T : Any> createDelegate(
             repo: MMKV, key: String, defaultValue: T? = null
         ): ReadWriteProperty<Any?, T?> {
              // Passes only the reified class, so any type arguments of T are lost before
              // decoding.
              return JsonMmkvDelegate(
                 T::class, repo, key, defaultValue
             )
         }

         fun <T : Any> createTypedDelegate(
             repo: MMKV, key: String, clazz: Class<T>, defaultValue: T
         ): ReadWriteProperty<Any?, T> {
             // Numbers and Boolean are matched against javaPrimitiveType. The caller must
             // therefore pass, for example, Int::class.javaPrimitiveType (int). A boxed class such
             // as java.lang.Integer falls through to the throw. String is matched against
             // String::class.java.
             return when (clazz) {
                 // The unchecked cast to ReadWriteProperty<Any?, T> holds only because clazz names
                 // T.
                 Boolean::class.javaPrimitiveType -> PrimitiveMmkvDelegate(
                     Boolean::class, repo, key, defaultValue as? Boolean
                 ) as ReadWriteProperty<Any?, T>

                 String::class.java -> PrimitiveMmkvDelegate(
                     String::class, repo, key, defaultValue as? String
                 ) as ReadWriteProperty<Any?, T>

                 Int::class.javaPrimitiveType -> PrimitiveMmkvDelegate(
                     Int::class, repo, key, defaultValue as? Int
                 ) as ReadWriteProperty<Any?, T>

                 Long::class.javaPrimitiveType -> PrimitiveMmkvDelegate(
                     Long::class, repo, key, defaultValue as? Long
                 ) as ReadWriteProperty<Any?, T>

                 Float::class.javaPrimitiveType -> PrimitiveMmkvDelegate(
                     Float::class, repo, key, defaultValue as? Float
                 ) as ReadWriteProperty<Any?, T>

                 Double::class.javaPrimitiveType -> PrimitiveMmkvDelegate(
                     Double::class, repo, key, defaultValue as? Double
                 ) as ReadWriteProperty<Any?, T>
                 else -> {
                     // Collections, models and boxed classes fail here, when the delegate is
                     // created, not on first read.
                     throw IllegalStateException("Type: ${clazz.simpleName} not supported by MMKV")
                 }
             }
         }

         inline fun <reified T : Any> createInferredDelegate(
             repo: MMKV, key: String, defaultValue: T? = null
         ): ReadWriteProperty<Any?, T> {
             // Matches on the reified KClass, so the caller never names a Java class. A null
             // defaultValue reaches PrimitiveMmkvDelegate as null, which then uses its own
             // fallback. For example, createInferredDelegate<Int>(repo, "k") reads decodeInt("k",
             // 0).
             return when (T::class) {
                 Boolean::class -> PrimitiveMmkvDelegate(
                     Boolean::class, repo, key, defaultValue as? Boolean
                 ) as ReadWriteProperty<Any?, T>

                 String::class -> PrimitiveMmkvDelegate(
                     String::class, repo, key, defaultValue as? String
                 ) as ReadWriteProperty<Any?, T>

                 Int::class -> PrimitiveMmkvDelegate(
                     Int::class, repo, key, defaultValue as? Int
                 ) as ReadWriteProperty<Any?, T>

                 Long::class -> PrimitiveMmkvDelegate(
                     Long::class, repo, key, defaultValue as? Long
                 ) as ReadWriteProperty<Any?, T>

                 Float::class -> PrimitiveMmkvDelegate(
                     Float::class, repo, key, defaultValue as? Float?
                 ) as ReadWriteProperty<Any?, T>

                 Double::class -> PrimitiveMmkvDelegate(
                     Double::class, repo, key, defaultValue as? Double?
                 ) as ReadWriteProperty<Any?, T>

                 else -> {
                     // A Set or model type ends up here and needs createStringSetDelegate or a
                     // JSON delegate instead.
                     throw IllegalStateException("Type:${T::class.simpleName} not supported by MMKV")
                 }
             }
         }

         fun createStringSetDelegate(repo: MMKV, key: String): ReadWriteProperty<Any?, Set<String>> {
             return StringSetDelegate(repo, key) as ReadWriteProperty<Any?, Set<String>>
         }

         /**
          * JSON under [tag], read with T's full generic type, so a Map of beans comes back as beans
          * (JsonMmkvDelegate reads with the bare class, which gives maps of LinkedTreeMap).
          */
         inline fun <reified T : Any> Json(kv: MMKV, default: T?, tag: String): ReadWriteProperty<Any?, T?> =
             JsonMmkvDelegate(object : TypeToken<T>() {}.type, kv, tag, default)
     }
}

/** A property kept in this store under [key]: Boolean, String, Int, Long, Float or Double, [defaultValue] until set. */
inline fun <reified T : Any> MMKV.primitiveDelegate(key: String, defaultValue: T): ReadWriteProperty<Any?, T> =
    MmkvDelegates.createInferredDelegate(this, key, defaultValue)

/** A set of strings kept in this store under [key]; empty until set. */
fun MMKV.stringSetDelegate(key: String): ReadWriteProperty<Any?, Set<String>> =
    MmkvDelegates.createStringSetDelegate(this, key)
