/*
 * Gives the Java Class of a Kotlin class reference.
 */
package reflect

import kotlin.reflect.KClass

object TypeUtils {
    fun <T : Any> toJavaType(clz: KClass<T>): Class<T> = clz.java
}
