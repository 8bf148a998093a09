/*
 * Resolves hostnames for OkHttp by asking the HttpDnsManager for its current ResolveStrategy on
 * every lookup and handing the hostname and manager to the matching DnsStrategy.
 */
package app.dns

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import tracking.AnalyticsHub
import dns.ResolveStrategy
import td.CloseStrategy
import td.DnsStrategy
import td.FallbackIpStrategy
import td.UseIpStrategy

class StrategyDnsResolver(private val httpDnsManager: HttpDnsManager) : Dns {
    // Map from strategy to strategy implementation
    private val strategies: Map<ResolveStrategy, DnsStrategy> = mapOf(
        ResolveStrategy.CLOSE to CloseStrategy(),
        ResolveStrategy.USE_IP to UseIpStrategy(),
        ResolveStrategy.FALLBACK_IP to FallbackIpStrategy()
    )

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        AnalyticsHub.logger().d("StrategyBasedMMHttpDns", "lookup called for hostname: $hostname, strategy: ${httpDnsManager.getStrategy()}")
        // A strategy with no entry in the map falls back to the CLOSE implementation; getStrategy
        // is read again here, so it may differ from the value just logged.
        val strategy = strategies[httpDnsManager.getStrategy()] ?: strategies[ResolveStrategy.CLOSE]!!
        return strategy.resolve(hostname, httpDnsManager)
    }
}
