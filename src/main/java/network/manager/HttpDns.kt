package network.manager

/** The DNS strategy (e.g. "fallback_ip") and, per host, the IPs to use (key app_httpdns_config). */
data class HttpDns(val strategy: String? = null, val dnsMap: Map<String, List<String>>? = null)
