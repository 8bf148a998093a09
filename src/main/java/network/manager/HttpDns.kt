package network.manager

/**
 * The DNS setting: [strategy] names a [dns.ResolveStrategy] ("close", "use_ip", "fallback_ip"),
 * [dnsMap] lists the IPs to use for each host.
 */
data class HttpDns(
    val strategy: String? = null,
    val dnsMap: Map<String, List<String>>? = null,
)
