package td

import app.dns.HttpDnsManager
import java.net.InetAddress
import java.net.UnknownHostException

/** One way of resolving a host name; see [dns.ResolveStrategy]. */
interface DnsStrategy {
    @Throws(UnknownHostException::class)
    fun resolve(hostname: String, httpDnsManager: HttpDnsManager): List<InetAddress>
}
