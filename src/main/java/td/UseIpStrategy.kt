package td

import app.dns.InetAddressTracker
import app.dns.HttpDnsManager
import okhttp3.Dns
import java.net.InetAddress

/**
 * The IPs configured for the host, each marked as configured so telemetry can tell; a host without
 * configured IPs goes to the system's DNS.
 */
class UseIpStrategy : DnsStrategy {
    override fun resolve(hostname: String, httpDnsManager: HttpDnsManager): List<InetAddress> {
        val ips = httpDnsManager.getIps(hostname)
        if (ips.isEmpty()) {
            return Dns.SYSTEM.lookup(hostname)
        }
        return ips.map { ip ->
            InetAddress.getByName(ip).also { InetAddressTracker.markConfigured(it, hostname) }
        }
    }
}
