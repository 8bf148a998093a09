package service

import kotlin.reflect.KClass

/**
 * Binds the annotated class to the service interfaces it names. The class is found by [ServiceLocator]
 * through the registry that the build writes from these annotations (build/service_registry.py).
 * A binding made with this annotation wins over a default binding ([ServiceBinding2]).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceBinding(vararg val value: KClass<*>)

/**
 * A default binding: used for an interface only while no [ServiceBinding] binds it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceBinding2(vararg val value: KClass<*>)
