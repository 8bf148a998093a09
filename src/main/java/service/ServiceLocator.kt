package service

import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the implementation bound to a service interface. Bindings come from the [ServiceBinding] and
 * [ServiceBinding2] annotations of the classes listed in [ServiceRegistry]; each implementation is
 * created once (a Kotlin object is used as it is) and shared.
 */
object ServiceLocator {
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    private val bindings: Map<Class<*>, Pair<List<Class<*>>, List<Class<*>>>> by lazy {
        val overrides = LinkedHashMap<Class<*>, MutableList<Class<*>>>()
        val defaults = LinkedHashMap<Class<*>, MutableList<Class<*>>>()
        for (impl in ServiceRegistry.classes) {
            impl.getAnnotation(ServiceBinding::class.java)?.value?.forEach {
                overrides.getOrPut(it.java) { ArrayList() }.add(impl)
            }
            impl.getAnnotation(ServiceBinding2::class.java)?.value?.forEach {
                defaults.getOrPut(it.java) { ArrayList() }.add(impl)
            }
        }
        (overrides.keys + defaults.keys).associateWith {
            (overrides[it] ?: emptyList<Class<*>>()) to (defaults[it] ?: emptyList())
        }
    }

    /** The implementations bound to [service]: its overriding bindings, or its defaults when it has none. */
    fun <T> getAll(service: Class<T>): List<T> {
        val (overrides, defaults) = bindings[service] ?: return emptyList()
        return overrides.ifEmpty { defaults }.map { instanceOf(service, it) }
    }

    fun <T> getOrNull(service: Class<T>): T? = getAll(service).firstOrNull()

    fun <T> get(service: Class<T>): T =
        getOrNull(service) ?: throw IllegalStateException("No binding for ${service.name}")

    fun <T> getService(service: Class<T>): T = get(service)

    fun <T> load(service: Class<T>): T = get(service)

    fun <T> loadServices(service: Class<T>): List<T> = getAll(service)

    inline fun <reified T> get(): T = get(T::class.java)

    inline fun <reified T> getOrNull(): T? = getOrNull(T::class.java)

    inline fun <reified T> getService(): T = get(T::class.java)

    inline fun <reified T> getAll(): List<T> = getAll(T::class.java)

    private fun <T> instanceOf(service: Class<T>, impl: Class<*>): T = service.cast(
        instances.getOrPut(impl) {
            runCatching { impl.getField("INSTANCE").get(null) }.getOrNull()
                ?: impl.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }
    )
}

inline fun <reified T> get(): T = ServiceLocator.get(T::class.java)

inline fun <reified T> loadImplementations(): List<T> = ServiceLocator.getAll(T::class.java)
