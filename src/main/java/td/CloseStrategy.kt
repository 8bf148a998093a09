/*
 * Resolves every host through the system's DNS and ignores the HttpDnsManager it is given.
 */
package td

import app.dns.HttpDnsManager
import okhttp3.Dns
import java.net.InetAddress

/** The system's DNS only. */
class CloseStrategy : DnsStrategy {
    override fun resolve(hostname: String, httpDnsManager: HttpDnsManager): List<InetAddress> =
        Dns.SYSTEM.lookup(hostname)
}
