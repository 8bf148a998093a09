/*
 * Recovers a generic type argument at runtime from an anonymous subclass's superclass signature,
 * which type erasure keeps.
 */
package app.account.login

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 类型Token
 */
abstract class TypeToken2<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    companion object {
        inline fun <reified T> captureType(): Type {
            return object : TypeToken2<T>() {}.type
        }
    }
}
