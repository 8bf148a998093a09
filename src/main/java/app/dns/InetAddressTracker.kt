/*
 * Keeps a bounded, thread-safe set of addresses that have been marked configured, keyed only by
 * their hashCode, so callers can later ask whether a resolved address was marked.
 */
package app.dns

import java.net.InetAddress
import java.util.Collections
import java.util.LinkedHashMap
import tracking.AnalyticsHub

object InetAddressTracker {
    private const val MAX_ENTRIES = 50
    private val configuredAddressMap = Collections.synchronizedMap(
        object : LinkedHashMap<Int, Any?>(16, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Any?>?): Boolean {
                return size > MAX_ENTRIES
            }
        }
    )

    fun isConfigured(address: InetAddress): Boolean {
        return configuredAddressMap.containsKey(address.hashCode())
    }

    fun isNotConfigured(address: InetAddress): Boolean {
        return !configuredAddressMap.containsKey(address.hashCode())
    }

    fun markConfigured(address: InetAddress, originalHost: String) {
        val hashCode = address.hashCode()
        configuredAddressMap[hashCode] = null
        AnalyticsHub.logger().d("InetAddressTracker", "Marked configured IP: ${address.hostAddress} (hashCode: $hashCode), host: $originalHost")
    }
}
