package dns

/**
 * How host names of the app's server are resolved: by the system only ([CLOSE]), by the configured
 * IPs ([USE_IP]), or by the system with the configured IPs as fallback ([FALLBACK_IP]).
 */
enum class ResolveStrategy {
    CLOSE,
    USE_IP,
    FALLBACK_IP;

    companion object {
        /** The strategy named by a settings value such as "fallback_ip"; null for none or an unknown name. */
        fun of(name: String?): ResolveStrategy? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
