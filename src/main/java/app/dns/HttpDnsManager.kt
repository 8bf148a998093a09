package app.dns

import dns.ResolveStrategy
import network.manager.HttpDns

/**
 * Holds the DNS setting the resolver follows. Without a setting every host is resolved by the system.
 */
class HttpDnsManager {

    @Volatile
    var config: HttpDns? = null

    fun getStrategy(): ResolveStrategy? = ResolveStrategy.of(config?.strategy)

    /** The IPs configured for [hostname]; empty when there are none. */
    fun getIps(hostname: String): List<String> = config?.dnsMap?.get(hostname).orEmpty()
}
