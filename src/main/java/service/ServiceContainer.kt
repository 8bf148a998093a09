package service

import kotlin.reflect.KClass

/** A local registry of services, looked up by class, with an optional parent to fall back to. */
interface ServiceContainer {
    fun <T : Any> registerService(c: Class<T>, service: T)

    fun <T : Any> getServiceByClass(c: Class<T>): T?

    fun <T : Any> getService(kc: KClass<T>): T?

    fun <T : Any> registerServiceKotlin(kc: KClass<T>, service: T)

    fun getParent(): ServiceContainer?
}

/** A map-backed [ServiceContainer]; a lookup it cannot answer goes to the parent. */
open class ServiceContainerImpl(private val parent: ServiceContainer? = null) : ServiceContainer {
    private val services = mutableMapOf<Class<*>, Any>()

    override fun <T : Any> registerService(c: Class<T>, service: T) {
        services[c] = service
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getServiceByClass(c: Class<T>): T? = services[c] as T? ?: parent?.getServiceByClass(c)

    override fun <T : Any> getService(kc: KClass<T>): T? = getServiceByClass(kc.java)

    override fun <T : Any> registerServiceKotlin(kc: KClass<T>, service: T) = registerService(kc.java, service)

    override fun getParent(): ServiceContainer? = parent
}
