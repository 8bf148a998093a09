package td

import app.dns.InetAddressTracker
import app.dns.HttpDnsManager
import app.telemetry.reportHostFallback
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * The system's DNS first; when it cannot resolve the host, the IPs configured for it (the fallback
 * is reported). Without configured IPs the system's failure stands.
 */
class FallbackIpStrategy : DnsStrategy {
    override fun resolve(hostname: String, httpDnsManager: HttpDnsManager): List<InetAddress> {
        return try {
            Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            val ips = httpDnsManager.getIps(hostname)
            if (ips.isEmpty()) {
                throw e
            }
            reportHostFallback(hostname)
            ips.map { ip -> InetAddress.getByName(ip).also { InetAddressTracker.markConfigured(it, hostname) } }
        }
    }
}
