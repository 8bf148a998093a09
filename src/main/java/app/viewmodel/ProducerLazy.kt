package app.viewmodel

/** A [Lazy] whose value [producer] makes on the first read (on the main thread, as its callers are); kept after. */
class ProducerLazy<T>(private val producer: () -> T) : Lazy<T> {
    private var cached: Any? = Unset

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            if (cached === Unset) cached = producer()
            return cached as T
        }

    override fun isInitialized(): Boolean = cached !== Unset

    private object Unset
}
